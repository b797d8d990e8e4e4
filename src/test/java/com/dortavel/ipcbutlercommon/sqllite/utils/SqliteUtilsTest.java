/*
 * Exercises SqliteUtils on a new database file in a temporary folder, reached through the Hikari
 * pool that SqliteDataSourceBuilder returns. It covers path resolution, file creation, running a
 * script, updates and queries with parameters, and the empty results that errors give. Each test
 * gets its own file and pool, and the pool is closed after each test.
 */
package com.dortavel.ipcbutlercommon.sqllite.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteUtilsTest {

    @TempDir
    Path dir;

    private HikariDataSource dataSource;

    @BeforeEach
    void createDatabase() {
        // The a and b folders don't exist yet, so initSqliteFile must create the parent folders as
        // well as the file.
        String url = "jdbc:sqlite:" + dir.resolve("a").resolve("b").resolve("test.db");
        // The jdbc:sqlite: prefix is dropped and the path made absolute.
        String fullPath = SqliteUtils.getJdbcFullPath(url);
        assertEquals(dir.resolve("a/b/test.db").toFile().getAbsolutePath(), fullPath);
        SqliteUtils.initSqliteFile(fullPath);
        assertTrue(new File(fullPath).isFile());
        dataSource = (HikariDataSource) SqliteDataSourceBuilder.create().url(url).build();
    }

    @AfterEach
    void closeDataSource() {
        dataSource.close();
    }

    @Test
    void sqlFileRunsAndRowsComeBackAsColumnMaps() throws Exception {
        Path script = dir.resolve("init.sql");
        Files.writeString(script, "CREATE TABLE ipc_butler_config (key TEXT, value TEXT);\n"
                + "CREATE TABLE item (name TEXT, size INTEGER);\n");
        // isExistDb turns true once ipc_butler_config exists, as both tests show.
        assertFalse(SqliteUtils.isExistDb(dataSource.getConnection()));

        // The file holds two statements ended by semicolons, and one call runs both.
        SqliteUtils.executeSqlFileContent(SqliteUtils.getSqlContent(script.toString()), dataSource.getConnection());

        assertTrue(SqliteUtils.isExistDb(dataSource.getConnection()));
        String insert = "INSERT INTO item (name, size) VALUES (?, ?)";
        // Parameters bind to the ? marks in order, and the return is the number of changed rows, 1
        // per insert.
        assertEquals(1, SqliteUtils.executeUpdate(insert, dataSource.getConnection(), "a", 1));
        assertEquals(1, SqliteUtils.executeUpdate(insert, dataSource.getConnection(), "b", 2));
        List<Map<String, Object>> rows = SqliteUtils.executeQuery(
                "SELECT name, size FROM item WHERE size >= ? AND name <> ?", dataSource.getConnection(), 1, "a");
        // Row a is dropped by name <> ?, so only b remains, and its size comes back equal to the
        // boxed 2.
        assertEquals(List.of(Map.of("name", "b", "size", 2)), rows);
        // Column order in each row map follows the SELECT list.
        assertEquals(List.of("name", "size"), List.copyOf(rows.get(0).keySet()));
    }

    @Test
    void executeSqlRunsOneStatement() throws Exception {
        SqliteUtils.executeSql("CREATE TABLE ipc_butler_config (key TEXT, value TEXT)", dataSource.getConnection());
        assertTrue(SqliteUtils.isExistDb(dataSource.getConnection()));
    }

    @Test
    void errorsGiveEmptyResults() throws Exception {
        // Each failure is swallowed: a missing file gives null, a bad update 0 and a bad query an
        // empty list.
        assertNull(SqliteUtils.getSqlContent(dir.resolve("missing.sql").toString()));
        assertEquals(0, SqliteUtils.executeUpdate("UPDATE missing SET a = ?", dataSource.getConnection(), 1));
        assertEquals(List.of(), SqliteUtils.executeQuery("SELECT * FROM missing", dataSource.getConnection()));
        try (Connection connection = dataSource.getConnection()) {
            assertFalse(SqliteUtils.isExistDb(connection));
        }
    }
}
