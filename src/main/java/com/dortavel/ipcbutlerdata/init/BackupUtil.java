/*
 * Copies the existing SQLite database file into the backup folder before any other step runs. When
 * no file is found, it instead marks the shared context so that a fresh schema is created later.
 */
package com.dortavel.ipcbutlerdata.init;

import cn.hutool.core.io.FileUtil;

import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteUtils;
import com.dortavel.ipcbutlerdata.context.DataContext;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupUtil {
    private static final Logger log = LoggerFactory.getLogger(BackupUtil.class);

    /**
     * 备份旧的数据库
     */
    public static void backupOldDatabase() {
        if (isExistDatabaseFile()) {
            // With override set to true, a backup already in the folder is replaced.
            File copyFile =
                    FileUtil.copy(DataContext.IPC_BUTLER_DB_PATH, DataContext.IPC_BUTLER_DB_BACKUP_PATH, true);
            if (FileUtil.exist(copyFile)) {
                log.info("backup db file successful.");
            } else {
                log.warn("backup db file fail.");
            }
        } else {
            // Marks a fresh install, which lets initDatabase execute the bundled scripts.
            DataContext.getInstance().setUpdated(false);
            log.info("the database is not exist.");
        }
    }

    /**
     * 判断ipc管家的数据库文件是否存在
     *
     * @return true：原先存在  false：原先不存在
     */
    public static boolean isExistDatabaseFile() {
        // Uses the same path derivation from the JDBC URL as initDbFile.
        return FileUtil.exist(SqliteUtils.getJdbcFullPath(DataContext.IPC_BUTLER_DB_URL));
    }

    private BackupUtil() {
    }
}
