/*
 * Zips and unzips files by building a quoted 7z.exe command line and running it through
 * CommandExecutionUtil with a 60-second timeout. Both methods first reject empty paths and paths
 * containing a double quote. They report success only if some output line contains "Everything is
 * Ok". Off Windows nothing is run, the output list is empty, and both methods return false.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 7zip 解压缩工具类
 */
public class SevenZipUtil {

    private static final Logger log = LoggerFactory.getLogger(SevenZipUtil.class);

    /**
     * 7-zip 程序路径
     */
    private static final String SEVEN_ZIP_PATH =
            ApplicationContext.getPluginsPath() + "7z" + File.separator + "7z.exe";

    /**
     * 命令超时时间 s
     */
    private static final long DEF_TIME_OUT = 60;

    /**
     * 压缩文件
     *
     * @param sourceFile    源文件全名 绝对路径
     * @param targetZipFile 目标文件全名 绝对路径
     */
    public static boolean zipFile(String sourceFile, String targetZipFile) {
        // Null or empty in either argument returns false before any command is built.
        if (StrUtil.hasEmpty(sourceFile, targetZipFile)) {
            log.warn("zip file failed, invalid file path.");
            return false;
        }
        // 路径中的引号会破坏命令行参数
        if (sourceFile.indexOf('"') >= 0 || targetZipFile.indexOf('"') >= 0) {
            log.warn("zip file failed, invalid file path.");
            return false;
        }

        // "a -tzip" adds the quoted source to a zip-format archive at the quoted target path.
        String cmd = "\"" + SEVEN_ZIP_PATH + "\" a -tzip \""
                + targetZipFile + "\" \""
                + sourceFile + "\"";
        // On non-Windows hosts this is an empty list, so the loop below finds nothing and false is
        // returned.
        List<String> results = ApplicationContext.isWindows() ? CommandExecutionUtil.executeWinCommandWaitTimeout(
                cmd, DEF_TIME_OUT) : Collections.emptyList();

        // Any output without the success marker, including a timeout's output, ends in false.
        for (String result: results) {
            if (StrUtil.containsIgnoreCase(result, "Everything is Ok")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解压缩文件
     *
     * @param sourceZipFile 源文件全名 绝对路径
     * @param targetFile    目标目录 绝对路径
     */
    public static boolean unzipFile(String sourceZipFile, String targetFile) {
        if (StrUtil.hasEmpty(sourceZipFile, targetFile)) {
            log.warn("unzip file failed, invalid file path.");
            return false;
        }
        // 路径中的引号会破坏命令行参数
        if (sourceZipFile.indexOf('"') >= 0 || targetFile.indexOf('"') >= 0) {
            log.warn("unzip file failed, invalid file path.");
            return false;
        }

        // "x" extracts with full paths. -o is joined directly to the quoted output directory with
        // no space between them.
        String cmd = "\"" + SEVEN_ZIP_PATH + "\" x \""
                + sourceZipFile + "\" -o\""
                + targetFile + "\"";
        List<String> results = ApplicationContext.isWindows() ? CommandExecutionUtil.executeWinCommandWaitTimeout(
                cmd, DEF_TIME_OUT) : Collections.emptyList();

        for (String result: results) {
            if (StrUtil.containsIgnoreCase(result, "Everything is Ok")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks instantiation.
     */
    private SevenZipUtil() {
        // static methods only
    }
}
