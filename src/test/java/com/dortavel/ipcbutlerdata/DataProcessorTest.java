/*
 * Launches DataProcessor in a child JVM whose working directory is a temporary folder, then reads
 * the SQLite file it leaves under .temp/sqlite. Each case either starts with no database or seeds
 * one at a given version. It may also shadow one versioned script with a broken copy. Then it
 * checks the exit code, the tables, the single stored version and whether a backup folder
 * appeared.
 */
package com.dortavel.ipcbutlerdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs DataProcessor as a process of its own, in a temporary working directory.
 */
class DataProcessorTest {

    @TempDir
    Path workDir;

    @Test
    void freshInstallRunsEveryScriptAndInsertsVersion() throws Exception {
        runDataProcessor();

        // With no prior database, no backup folder is made, unlike the upgrade case.
        assertEquals(Set.of("ipc_butler_config", "facility_attr", "event_message", "schedule_job", "plugin_info"), tables());
        assertEquals("2.9.14", storedVersion());
        assertTrue(Files.notExists(workDir.resolve(".temp/backup")));
    }

    @Test
    void upgradeRunsOnlyTheHandlersAfterTheStoredVersion() throws Exception {
        // Seeded at 2.9.12, only the scripts for 2.9.13 and 2.9.14 should run, adding schedule_job
        // and plugin_info but not the two earlier tables.
        createDatabaseAt("2.9.12");

        runDataProcessor();

        Set<String> tables = tables();
        assertTrue(tables.containsAll(Set.of("schedule_job", "plugin_info")), tables.toString());
        assertTrue(!tables.contains("facility_attr") && !tables.contains("event_message"), tables.toString());
        assertEquals("2.9.14", storedVersion());
        // Only an upgrade leaves a backup folder.
        assertTrue(Files.exists(workDir.resolve(".temp/backup")));
    }

    @Test
    void unknownStoredVersionRunsNoHandlerButRewritesVersion() throws Exception {
        createDatabaseAt("1.0.0");

        runDataProcessor();

        assertEquals(Set.of("ipc_butler_config"), tables());
        assertEquals("2.9.14", storedVersion());
    }

    @Test
    void failedInitScriptStopsTheInstallWithoutAVersion() throws Exception {
        // With script 12 broken, a fresh install stops after script 11 has made facility_attr,
        // writes no version row and exits non-zero.
        assertNotEquals(0, runDataProcessor(scriptsWithBroken(12)));

        assertEquals(Set.of("ipc_butler_config", "facility_attr"), tables());
        assertNull(storedVersion());
    }

    @ParameterizedTest
    @ValueSource(ints = {11, 12, 13, 14})
    void failedUpgradeScriptStopsTheUpgradeAndKeepsTheStoredVersion(int broken) throws Exception {
        createDatabaseAt("2.9.10");

        assertNotEquals(0, runDataProcessor(scriptsWithBroken(broken)));

        // Scripts before the broken one stay applied: with 13 broken, subList(0, 2) gives
        // facility_attr and event_message.
        Set<String> applied = new HashSet<>(VERSION_TABLES.subList(0, broken - 11));
        applied.add("ipc_butler_config");
        assertEquals(applied, tables());
        // The version is written only when every upgrade succeeds, so even with earlier scripts
        // applied it stays at 2.9.10.
        assertEquals("2.9.10", storedVersion());
    }

    /** The tables that the scripts of 2.9.11 to 2.9.14 create, in order. */
    private static final List<String> VERSION_TABLES = List.of("facility_attr", "event_message", "schedule_job", "plugin_info");

    /**
     * A copy of the sql/ scripts, put ahead of the program's own on its class path, with the
     * script of 2.9.N broken.
     */
    private Path scriptsWithBroken(int version) throws Exception {
        Path scripts = workDir.resolve("scripts");
        Path sql = Files.createDirectories(scripts.resolve("sql"));
        // The resource must be a folder on disk, not inside a jar, for Path.of to accept its URI.
        try (var files = Files.list(Path.of(getClass().getResource("/sql").toURI()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, sql.resolve(file.getFileName().toString()));
            }
        }
        // Overwrites the copied script for that version with a statement that cannot parse.
        Files.writeString(sql.resolve("init2d9d" + version + ".sql"), "CREATE TABLE broken (;");
        return scripts;
    }

    private void runDataProcessor() throws Exception {
        int exitValue = runDataProcessor(null);
        // The child's log becomes the failure message, so a failed run shows DataProcessor's own
        // output.
        assertEquals(0, exitValue, Files.readString(workDir.resolve("data-processor.log")));
    }

    private int runDataProcessor(Path scripts) throws Exception {
        String classPath = System.getProperty("java.class.path");
        // Uses the running JDK and its class path, and the working directory decides where
        // DataProcessor writes .temp.
        Process process = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", scripts == null ? classPath : scripts + File.pathSeparator + classPath,
                DataProcessor.class.getName())
                .directory(workDir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(workDir.resolve("data-processor.log").toFile())
                .start();
        // The 60-second cap keeps a hung child from blocking the build, and exitValue is read only
        // once the child has ended.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "DataProcessor did not end");
        return process.exitValue();
    }

    private void createDatabaseAt(String version) throws Exception {
        // The folder must exist first, since SQLite creates only the file itself.
        Files.createDirectories(workDir.resolve(".temp/sqlite"));
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // key is the primary key, so the seed holds exactly one ipcButlerVersion row.
            statement.execute("CREATE TABLE ipc_butler_config (key TEXT PRIMARY KEY, value TEXT)");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO ipc_butler_config (key, value) VALUES (?, ?)")) {
                insert.setString(1, "ipcButlerVersion");
                insert.setString(2, version);
                insert.executeUpdate();
            }
        }
    }

    private Set<String> tables() throws Exception {
        // A sorted set keeps the table list in the failure messages in a stable order.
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
                // null when no version row exists, as after a failed fresh install.
                String version = resultSet.next() ? resultSet.getString(1) : null;
                // A second row would show the version had been inserted again rather than
                // replaced.
                assertTrue(!resultSet.next(), "more than one version row");
                return version;
            }
        }
    }

    private Connection connect() throws Exception {
        File db = workDir.resolve(".temp/sqlite/ipc_butler_data.db").toFile();
        // Each call opens a new connection through DriverManager, apart from the program's own
        // pool, and callers close it.
        return DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
    }
}
