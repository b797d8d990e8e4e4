/*
 * Runs the data preparation steps in a fixed order: backup, file and data-source setup, schema
 * creation, then upgrade.
 */
package com.dortavel.ipcbutlerdata;

import com.dortavel.ipcbutlerdata.init.BackupUtil;
import com.dortavel.ipcbutlerdata.init.InitDbProcessor;
import com.dortavel.ipcbutlerdata.upgrade.UpgradeProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup runs first so that its file-existence check, which decides whether schema creation runs,
 * sees the disk before the file-initialisation step.
 */
public class DataProcessor {

    private static final Logger log = LoggerFactory.getLogger(DataProcessor.class);

    /**
     * main 程序的入口
     *
     * @param args 参数
     */
    public static void main(String[] args) {
        //备份原有的数据库
        BackupUtil.backupOldDatabase();
        //初始化数据库文件
        InitDbProcessor.initDbFile();
        //初始化数据源
        InitDbProcessor.initDataSource();
        //初始化数据库
        InitDbProcessor.initDatabase();
        //版本升级
        UpgradeProcessor.doUpgrade();

        // Logged only when no earlier step threw.
        log.info("handle data end.");
    }
}
