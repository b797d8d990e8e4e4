package com.dortavel.ipcbutlercommon.sqllite.utils;

import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

/**
 * Builds a Hikari pool on the SQLite JDBC driver. The pool starts on its first connection, so
 * settings made on the result before that still apply.
 */
public class SqliteDataSourceBuilder {

    private String url;

    public static SqliteDataSourceBuilder create() {
        return new SqliteDataSourceBuilder();
    }

    public SqliteDataSourceBuilder url(String url) {
        this.url = url;
        return this;
    }

    public DataSource build() {
        HikariDataSource dataSource = new HikariDataSource();
        // Naming the driver class makes Hikari load the SQLite driver itself instead of relying on
        // DriverManager finding it.
        dataSource.setDriverClassName("org.sqlite.JDBC");
        // url stays null unless url() was called. Since the pool starts lazily, that only fails at
        // the first connection.
        dataSource.setJdbcUrl(url);
        return dataSource;
    }

    /**
     * Private, so instances come only from create().
     */
    private SqliteDataSourceBuilder() {
    }
}
