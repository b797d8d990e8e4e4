package com.dortavel.ipcbutlerdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs DataProcessor as a process of its own, in a temporary working directory.
 */
class DataProcessorTest {

    @TempDir
    Path workDir;

    @Test
    void freshInstallRunsEveryScriptAndInsertsVersion() throws Exception {
        runDataProcessor();

        assertEquals(Set.of("ipc_butler_config", "facility_attr", "event_message", "schedule_job", "plugin_info"), tables());
        assertEquals("2.9.14", storedVersion());
        assertTrue(Files.notExists(workDir.resolve(".temp/backup")));
    }

    @Test
    void upgradeRunsOnlyTheHandlersAfterTheStoredVersion() throws Exception {
        createDatabaseAt("2.9.12");

        runDataProcessor();

        Set<String> tables = tables();
        assertTrue(tables.containsAll(Set.of("schedule_job", "plugin_info")), tables.toString());
        assertTrue(!tables.contains("facility_attr") && !tables.contains("event_message"), tables.toString());
        assertEquals("2.9.14", storedVersion());
        assertTrue(Files.exists(workDir.resolve(".temp/backup")));
    }

    @Test
    void unknownStoredVersionRunsNoHandlerButRewritesVersion() throws Exception {
        createDatabaseAt("1.0.0");

        runDataProcessor();

        assertEquals(Set.of("ipc_butler_config"), tables());
        assertEquals("2.9.14", storedVersion());
    }

    private void runDataProcessor() throws Exception {
        Path log = workDir.resolve("data-processor.log");
        Process process = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                DataProcessor.class.getName())
                .directory(workDir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(log.toFile())
                .start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "DataProcessor did not end");
        assertEquals(0, process.exitValue(), Files.readString(log));
    }

    private void createDatabaseAt(String version) throws Exception {
        Files.createDirectories(workDir.resolve(".temp/sqlite"));
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE ipc_butler_config (key TEXT PRIMARY KEY, value TEXT)");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO ipc_butler_config (key, value) VALUES (?, ?)")) {
                insert.setString(1, "ipcButlerVersion");
                insert.setString(2, version);
                insert.executeUpdate();
            }
        }
    }

    private Set<String> tables() throws Exception {
        Set<String> tables = new TreeSet<>();
        try (Connection connection = connect();
             ResultSet resultSet = connection.getMetaData().getTables(null, null, "%", new String[] {"TABLE"})) {
            while (resultSet.next()) {
                tables.add(resultSet.getString("TABLE_NAME"));
            }
        }
        return tables;
    }

    private String storedVersion() throws Exception {
        try (Connection connection = connect();
             PreparedStatement query = connection.prepareStatement("SELECT value FROM ipc_butler_config WHERE key = ?")) {
            query.setString(1, "ipcButlerVersion");
            try (ResultSet resultSet = query.executeQuery()) {
                assertTrue(resultSet.next());
                String version = resultSet.getString(1);
                assertTrue(!resultSet.next(), "more than one version row");
                return version;
            }
        }
    }

    private Connection connect() throws Exception {
        File db = workDir.resolve(".temp/sqlite/ipc_butler_data.db").toFile();
        return DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
    }
}
