/*
 * Records the schema version in the ipc_butler_config table and drives the upgrade from the stored
 * version to the new one. doUpgrade checks DataContext first. When no update is flagged, it
 * inserts the new version and runs no handlers. Otherwise it reads the old version from the
 * database and stores it in DataContext, which VersionManager.executeVersionHandler reads, so it
 * must be set before that call. It then runs the pending handlers and overwrites the stored
 * version with the new one. Each path that completes normally ends by closing the shared data
 * source.
 */
package com.dortavel.ipcbutlerdata.upgrade;

import cn.hutool.core.collection.CollectionUtil;

import com.dortavel.ipcbutlercommon.common.utils.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteUtils;
import com.dortavel.ipcbutlerdata.context.DataContext;
import com.dortavel.ipcbutlerdata.context.IpcButlerVersion;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeProcessor {

    private static final Logger log = LoggerFactory.getLogger(UpgradeProcessor.class);

    /**
     * 执行升级版本
     */
    public static void doUpgrade() {
        // When DataContext reports no update, the new version goes in as a fresh row through
        // INSERT rather than UPDATE, and VersionManager is never called.
        if (!DataContext.getInstance().isUpdated()) {
            // 新的版本号插入到数据库
            insertIpcButlerVersion();
            // 关闭数据源
            DataContext.getInstance().closeDataSource();
            return;
        }
        // 获取老的版本号
        DataContext.getInstance().setOldVersion(getOldVersion());
        // 执行版本号处理器
        VersionManager.executeVersionHandler();
        // 更新数据库版本号
        updateIpcButlerVersion();
        // 关闭数据源
        log.info("start to close datasource.");
        // Reached only if every pending handler succeeded, because a failed handler throws out of
        // doUpgrade before the version update and this close.
        DataContext.getInstance().closeDataSource();
        log.info("end to close datasource.");
    }

    /**
     * 获取老的版本号
     *
     * @return 老的版本号
     */
    public static IpcButlerVersion getOldVersion() {
        String oldVersion = null;
        // 版本为空，则通过数据库获取
        if (StringUtils.isBlank(oldVersion)) {
            // getOldVersionInDb returns null both for a missing row and for a failed query, and
            // that null is passed straight to IpcButlerVersion.getIpcButlerVersion.
            oldVersion = getOldVersionInDb();
        }
        // 获取版本号
        return IpcButlerVersion.getIpcButlerVersion(oldVersion);
    }

    // 注册表路径
    private static final List<String> REG_PATHS = Arrays.asList("HKEY_LOCAL_MACHINE\\SOFTWARE\\apq-ipc-butler",
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\apq-ipc-butler");

    /**
     * 通过注册表获取版本号
     *
     * @return 版本号
     */
    private static String getOldVersionByReg() {
        // Tries the native path first, then the Wow6432Node path, and returns the first non-null
        // value; each query waits at most 3 seconds for the command.
        return REG_PATHS.stream()
                // 遍历执行命令
                .map(regPath -> {
                    // 执行命令
                    List<String> results = CommandExecutionUtil.executeWinCommandWaitTimeout("reg query \"" + regPath + "\"", 3L);
                    // 结果为空，直接返回
                    if (CollectionUtil.isEmpty(results)) {
                        return null;
                    }
                    // 查找版本号
                    return results.stream()
                            // 获取版本号
                            .filter(result -> result.contains("Version"))
                            // 去除多余字段
                            .findFirst().map(result -> result.replace("Version", "")
                                    .replace("REG_SZ", "")
                                    .trim())
                            // 查找失败，默认为空
                            .orElse(null);
                })
                // 过滤空结果
                .filter(Objects::nonNull)
                // 找到第一个结果即返回
                .findFirst().orElse(null);
    }

    // 版本号标识
    private static final String VERSION_KEY = "ipcButlerVersion";

    /**
     * VERSION_KEY fills the single placeholder, and the selected column is read back from each row
     * map under the name value.
     */
    private static final String IPC_BUTLER_VERSION_QUERY_SQL = "SELECT value FROM ipc_butler_config WHERE key = ?";
    /**
     * Binds key then value, in the order insertIpcButlerVersion passes them.
     */
    private static final String IPC_BUTLER_VERSION_INSERT_SQL = "INSERT INTO ipc_butler_config (key, value) VALUES (?, ?)";
    /**
     * Binds value first and key second, so updateIpcButlerVersion passes the new version before
     * VERSION_KEY.
     */
    private static final String IPC_BUTLER_VERSION_UPDATE_SQL = "UPDATE ipc_butler_config SET value = ? WHERE key = ?";

    /**
     * 从数据库中获取老版本号
     * @return 老版本号
     */
    private static String getOldVersionInDb() {
        try {
            List<Map<String, Object>> results = SqliteUtils.executeQuery(IPC_BUTLER_VERSION_QUERY_SQL,
                    DataContext.getInstance().getDataSource().getConnection(),
                    VERSION_KEY);

            // No row for the key gives null rather than an error.
            if (CollectionUtil.isEmpty(results)) {
                return null;
            }

            // Only the first row is read, so extra rows with the same key are ignored.
            Map<String, Object> result = results.get(0);
            Object value = result.get("value");
            // A NULL value column also gives null, and any other type is turned into text with
            // toString.
            return Objects.isNull(value) ? null : value.toString();
        } catch (SQLException e) {
            // The error is only logged, so to getOldVersion a failed read looks the same as a
            // missing row.
            log.error("get old version in db error.", e);
            return null;
        }
    }

    /**
     * 插入版本号
     */
    private static void insertIpcButlerVersion() {
        try {
            SqliteUtils.executeUpdate(IPC_BUTLER_VERSION_INSERT_SQL,
                    DataContext.getInstance().getDataSource().getConnection(),
                    VERSION_KEY,
                    DataContext.getInstance().getNewVersion());
            log.info("insert ipc butler version finished.");
        } catch (SQLException e) {
            // The failure is not rethrown, so doUpgrade still closes the data source.
            log.error("insert ipc butler version failed.", e);
        }
    }

    /**
     * 更新版本号
     */
    private static void updateIpcButlerVersion() {
        try {
            SqliteUtils.executeUpdate(IPC_BUTLER_VERSION_UPDATE_SQL,
                    DataContext.getInstance().getDataSource().getConnection(),
                    DataContext.getInstance().getNewVersion(),
                    VERSION_KEY);
            log.info("update ipc butler version finished.");
        } catch (SQLException e) {
            // As with the insert, the error is only logged: the previously stored version stays in
            // place and doUpgrade finishes normally.
            log.error("update ipc butler version failed.", e);
        }
    }

}
