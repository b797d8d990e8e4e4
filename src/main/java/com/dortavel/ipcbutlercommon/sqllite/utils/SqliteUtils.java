/*
 * JDBC helpers for a SQLite database file. They read a SQL script and run it as one transaction,
 * run single statements, queries and updates, check whether the schema exists, create the database
 * file, and resolve a JDBC URL to a canonical path. Each execute method closes the Connection it
 * is given once it runs, so callers need a fresh connection per call; isExistDb leaves its
 * connection open. Errors are logged and mapped to null, an empty list or 0, except in
 * executeSqlFileContent, which rethrows them.
 */
package com.dortavel.ipcbutlercommon.sqllite.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SqliteUtils {

    /**
     * isExistDb treats any SQL error from this query, such as a missing table, as "database not
     * built".
     */
    private static final String CHECK_DB_BUILD_SQL = "select * from ipc_butler_config";

    /**
     * 读取指定sql文件内容
     * @param filePath 文件路径
     * @return 文件内容
     */
    public static String getSqlContent(String filePath){
        File sqlFile = FileUtil.newFile(filePath);
        if(!sqlFile.exists()){
            log.warn("can not find file by file path.");
            // null stands for both a missing file and a read error; executeSqlFileContent treats
            // null as blank and does nothing.
            return null;
        }
        StringBuilder sqlContent = new StringBuilder();
        try(FileInputStream fis = new FileInputStream(sqlFile);
            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            BufferedReader bf = new BufferedReader(isr)){
            String line;
            while ((line = bf.readLine()) != null){
                // readLine strips line endings, so each line gets the platform separator again;
                // for example, the lines "a;" and "b;" become "a;\nb;\n" on Unix.
                sqlContent.append(line).append(System.lineSeparator());
            }
        } catch (IOException e){
            log.error("read sql file: {} error.", filePath, e);
            return null;
        }
        return sqlContent.toString();
    }

    /**
     * 执行指定文件内容
     * @param sqlContent 文件内容
     * @param dataSourceConn 数据库连接
     * @throws SQLException 任一条sql执行失败
     */
    public static void executeSqlFileContent(String sqlContent, Connection dataSourceConn) throws SQLException {
        // The connection is not closed on this early return, unlike the paths below.
        if(StrUtil.isBlank(sqlContent)){
            log.warn("sqls content is empty.");
            return;
        }
        try(Connection con = dataSourceConn){
            // 去执行sql文件
            String[] sqls = sqlContent.split(";");
            con.setAutoCommit(false);
            for(String sql : sqls){
                // Skips whitespace-only pieces, such as the newline left after the final ';'.
                if(StrUtil.isEmpty(sql) || StrUtil.isBlank(sql.trim())){
                    continue;
                }
                try (PreparedStatement statement = con.prepareStatement(sql)) {
                    statement.execute();
                }
            }
            // The commit happens only after every statement has succeeded, so a statement that
            // fails leaves the whole script uncommitted.
            con.commit();
            log.info("execute sqls content successful.");
        }catch (Exception e){
            log.error("execute sqls content failed.", e);
            // Rethrown after logging so callers see the SQLException the method declares.
            throw e;
        }
    }

    /**
     * 执行sql
     * @param sql sql
     * @param dataSourceConn 数据库连接
     */
    public static void executeSql(String sql, Connection dataSourceConn){
        // The connection is closed after the single statement commits; failures are only logged,
        // so callers get no signal.
        try(Connection con = dataSourceConn){
            con.setAutoCommit(false);
            try (PreparedStatement statement = con.prepareStatement(sql)) {
                statement.execute();
            }
            con.commit();
        }catch (Exception e){
            log.error("execute sql {} error.", sql, e);
        }
    }

    /**
     * 查询结果集（每行为列名到值的映射）
     * @param sql sql
     * @param dataSourceConn 数据库连接
     * @param params 参数
     * @return 结果集
     */
    public static List<Map<String, Object>> executeQuery(String sql, Connection dataSourceConn, Object... params){
        try(Connection con = dataSourceConn){
            con.setAutoCommit(false);
            try (PreparedStatement preparedStatement = con.prepareStatement(sql)) {
                // Parameters bind to placeholders 1 to n in order; an explicit null array binds
                // nothing.
                if(params != null) {
                    for (int i = 0; i < params.length; i++) {
                        preparedStatement.setObject(i + 1, params[i]);
                    }
                }
                try (ResultSet resultSet = preparedStatement.executeQuery()) {
                    con.commit();
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    int columnCount = metaData.getColumnCount();

                    while (resultSet.next()) {
                        // LinkedHashMap keeps columns in select-list order; columns with the same
                        // name in a join collapse into one key, and the later column's value wins.
                        Map<String, Object> row = new LinkedHashMap<>(columnCount);
                        for (int i = 1; i <= columnCount; i++) {
                            String columnName = metaData.getColumnName(i);
                            Object columnValue = resultSet.getObject(i);
                            row.put(columnName, columnValue);
                        }
                        resultList.add(row);
                    }
                    return resultList;
                }
            }
        }catch (Exception e){
            log.error("execute sql {} error.", sql, e);
        }
        // An error yields an empty immutable list, which looks the same as a query that matched no
        // rows.
        return Collections.emptyList();
    }

    /**
     * 执行更新sql
     * @param sql sql
     * @param dataSourceConn 数据库连接
     * @param params 参数
     * @return 影响行数, 出错时为0
     */
    public static int executeUpdate(String sql, Connection dataSourceConn, Object... params){
        try(Connection con = dataSourceConn){
            con.setAutoCommit(false);
            try (PreparedStatement preparedStatement = con.prepareStatement(sql)) {
                if(params != null) {
                    for (int i = 0; i < params.length; i++) {
                        preparedStatement.setObject(i + 1, params[i]);
                    }
                }
                int updatedRows = preparedStatement.executeUpdate();
                con.commit();
                return updatedRows;
            }
        }catch (Exception e){
            log.error("execute sql {} error.", sql, e);
        }
        // A 0 on error looks the same as an update that matched no rows.
        return 0;
    }

    /**
     * 校验表是否存在
     * @param connection 数据库连接
     * @return true-存在 false-不存在
     */
    public static boolean isExistDb(Connection connection){
        // Unlike the execute methods, this does not close the connection, so the caller can keep
        // using it.
        try (PreparedStatement statement = connection.prepareStatement(CHECK_DB_BUILD_SQL)) {
            statement.execute();
            return true;
        } catch (SQLException e) {
            log.warn("test exist db fail. the error:{}", e.getMessage());
        }
        return false;
    }

    /**
     * 初始化sqlite数据库
     * @param sqliteFilePath 数据库文件路径
     */
    public static void initSqliteFile(String sqliteFilePath){
        File sqliteFile = new File(sqliteFilePath);
        File file = sqliteFile.getParentFile();
        // A bare file name has no parent directory, so there is none to create.
        if(file != null && !file.exists()){
            file.mkdirs();
        }
        // An existing file keeps its contents; only a missing file is created, and it is created
        // empty.
        if(!sqliteFile.exists()){
            try {
                sqliteFile.createNewFile();
            } catch (IOException e) {
                log.error("init sqlite file error.", e);
            }
        }
    }

    /**
     * 获取完整的jdbc路径
     * @param jdbcUrl 路径
     * @return 完整的路径
     */
    public static String getJdbcFullPath(String jdbcUrl){
        try {
            // Strips the prefix; for example, "jdbc:sqlite:data/ipc.db" becomes "data/ipc.db"
            // before resolution.
            String realPath = jdbcUrl.replace("jdbc:sqlite:", "");
            // On success the result is the bare canonical path without the "jdbc:sqlite:" prefix;
            // on IOException the original URL is returned with the prefix still on it.
            jdbcUrl = FileUtil.file(realPath).getCanonicalPath();
        } catch (IOException e) {
            log.error("get jdbc full path error.", e);
        }
        return jdbcUrl;
    }
}
