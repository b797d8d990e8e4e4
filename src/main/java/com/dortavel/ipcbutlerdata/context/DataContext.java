/*
 * Holds the state that the preparation steps share through one instance created at class load.
 * That state is whether a database file existed before the run, the pooled data source, the
 * version before upgrade, and the SQL scripts keyed by name. The database URL, file path and
 * backup folder are built once from user.dir under .temp, so they stay fixed for the life of the
 * process.
 */
package com.dortavel.ipcbutlerdata.context;

import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataContext {

    private static final Logger log = LoggerFactory.getLogger(DataContext.class);

    /**
     * 数据库路径
     */
    public static final String IPC_BUTLER_DB_URL =
            "jdbc:sqlite:" + System.getProperty("user.dir") + File.separator + ".temp" + File.separator + "sqlite" + File.separator + "ipc_butler_data.db";
    /**
     * IPC管家定义的数据库文件位置
     */
    public static final String IPC_BUTLER_DB_PATH =
            System.getProperty("user.dir") + File.separator + ".temp" + File.separator + "sqlite" + File.separator + "ipc_butler_data.db";
    /**
     * IPC管家数据库备份位置
     */
    public static final String IPC_BUTLER_DB_BACKUP_PATH =
            System.getProperty("user.dir") + File.separator + ".temp" + File.separator + "backup";
    /**
     * 当前IPC管家的目标版本
     */
    private static final String IPC_BUTLER_NEW_VERSION = "2.9.14";

    /**
     * 数据处理上下文实例
     */
    private static final DataContext INSTANCE = new DataContext();
    /**
     * 数据库是否是升级后的标记，默认是升级后，如果不存在数据库文件则设置false
     */
    private boolean isUpdated = true;
    /**
     * 数据源
     */
    private DataSource dataSource;
    /**
     * 升级前管家的版本
     */
    private IpcButlerVersion oldVersion;
    /**
     * 执行的sql脚本
     */
    Map<String, String> sqlFileContents;

    /**
     * Every step reads and writes the same fields through this object, so a value set by one step
     * is what the next step sees.
     */
    public static DataContext getInstance() {
        return INSTANCE;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    /**
     * Starts true; BackupUtil sets it to false when no database file was found, and that is the
     * only case in which initDatabase may run the scripts.
     */
    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 关闭数据源
     */
    public void closeDataSource() {
        // Does nothing when no data source is set; an error from the cast or from close is logged
        // and not rethrown.
        if (Objects.nonNull(dataSource)) {
            try {
                ((HikariDataSource) dataSource).close();
            } catch (Exception e) {
                log.error("close datasource error.", e);
            }
        }
    }

    public IpcButlerVersion getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(IpcButlerVersion oldVersion) {
        this.oldVersion = oldVersion;
    }

    public Map<String, String> getSqlFileContents() {
        return sqlFileContents;
    }

    /**
     * Keys are bare file names when the scripts come from a folder on disk, and entry paths such
     * as sql/a.sql when they come from a jar; the reference is stored as given.
     */
    public void setSqlFileContents(Map<String, String> sqlFileContents) {
        this.sqlFileContents = sqlFileContents;
    }

    /**
     * Returns the fixed target version constant, not a value read from the database.
     */
    public String getNewVersion() {
        return IPC_BUTLER_NEW_VERSION;
    }

    private DataContext() {
    }
}
