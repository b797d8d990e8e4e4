/*
 * Prepares the SQLite database: hands the file path to SqliteUtils, stores a pooled data source in
 * the shared context, and loads every .sql resource under the classpath folder sql. The scripts
 * are executed only on a fresh install whose database check reports no schema. They are read
 * either from a plain folder or from inside the running jar and kept in a TreeMap, so they run in
 * ascending key order. initDataSource must run before initDatabase, which borrows connections from
 * the stored data source.
 */
package com.dortavel.ipcbutlerdata.init;

import cn.hutool.core.collection.CollectionUtil;

import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteDataSourceBuilder;
import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteUtils;
import com.dortavel.ipcbutlerdata.context.DataContext;
import com.zaxxer.hikari.HikariDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 初始化最新版本的数据库
 */
public class InitDbProcessor {
    private static final Logger log = LoggerFactory.getLogger(InitDbProcessor.class);

    private InitDbProcessor() {
    }

    /**
     * 创建数据库文件
     */
    public static void initDbFile() {
        SqliteUtils.initSqliteFile(SqliteUtils.getJdbcFullPath(DataContext.IPC_BUTLER_DB_URL));
    }

    /**
     * 初始化数据源
     *
     */
    public static void initDataSource() {
        DataSource baseDataSource = SqliteDataSourceBuilder.create().url(DataContext.IPC_BUTLER_DB_URL).build();

        // Pool limits apply only when the builder returns a HikariDataSource; any other type is
        // stored unchanged.
        if (baseDataSource instanceof HikariDataSource) {
            HikariDataSource hikariDataSource = (HikariDataSource) baseDataSource;
            hikariDataSource.setMaximumPoolSize(5);
            hikariDataSource.setMinimumIdle(2);
            // Timeouts are in milliseconds: 60 s gives 60000, idle 500000 and max lifetime 540000,
            // keeping the idle timeout below the max lifetime.
            hikariDataSource.setConnectionTimeout(TimeUnit.SECONDS.toMillis(60));
            hikariDataSource.setIdleTimeout(TimeUnit.SECONDS.toMillis(500));
            hikariDataSource.setMaxLifetime(TimeUnit.SECONDS.toMillis(540));
        }
        DataContext.getInstance().setDataSource(baseDataSource);
    }

    /**
     * 初始化数据库
     *
     */
    public static void initDatabase() {
        // 加载sql文件内容
        initSqlFileContentMap();
        // 如果原先数据库已存在则不初始化
        if (DataContext.getInstance().isUpdated()) {
            // The scripts were loaded before this return, so the map is in the context even when
            // the database already existed.
            log.info("the database already exist.");
            return;
        }
        // 检查数据库是否已初始化
        try {
            // False means there is no schema yet; a SQLException is logged and skips
            // initialisation instead of failing the run.
            if (SqliteUtils.isExistDb(DataContext.getInstance().getDataSource().getConnection())) {
                log.info("the database already inited.");
                return;
            }
        } catch (SQLException e) {
            log.error("check database error.", e);
            return;
        }
        // 执行初始化sql脚本
        Map<String, String> sqlFileContents = DataContext.getInstance().getSqlFileContents();
        // The map is null when the sql folder is absent and empty when reading failed; both end
        // initialisation here.
        if (CollectionUtil.isEmpty(sqlFileContents)) {
            log.warn("can find sql files.");
            return;
        }

        // 执行sql文件
        sqlFileContents.forEach((key, value) -> {
            try {
                // Each script borrows its own connection; scripts run in TreeMap key order, e.g.
                // 10_b.sql before 2_a.sql, because keys compare as text.
                SqliteUtils.executeSqlFileContent(value, DataContext.getInstance().getDataSource().getConnection());
                log.info("execute sql :{}, successful.", key);
            } catch (SQLException e) {
                log.error("execute sql file :{} error.", key, e);
                // Stops the later scripts and the upgrade, which would otherwise record the version.
                throw new IllegalStateException("execute sql file " + key + " error.", e);
            }
        });
    }

    /**
     * Picks the reader by URL protocol: jar for a packaged build; any other protocol is treated as
     * a folder path on disk.
     */
    private static void initSqlFileContentMap() {
        ClassLoader classLoader = InitDbProcessor.class.getClassLoader();
        URL resourceUrl = classLoader.getResource("sql");
        if (resourceUrl == null) {
            log.warn("Resource 'sql' not found in the classpath.");
            return;
        }
        Map<String, String> sqlFileContentMap;
        if (resourceUrl.getProtocol().equals("jar")) {
            sqlFileContentMap = getSqlFileContentMap(resourceUrl);
        } else {
            sqlFileContentMap = getSqlFilesFromResources(resourceUrl);
        }
        DataContext.getInstance().setSqlFileContents(sqlFileContentMap);
    }

    private static Map<String,String> getSqlFilesFromResources(URL resourceUrl) {
        Path path;
        try {
            // A URI that cannot become a path yields an empty map.
            path = Paths.get(resourceUrl.toURI());
        } catch (Exception e) {
            log.error("Failed to convert URL to URI.", e);
            return Collections.emptyMap();
        }
        Map<String,String> sqlFileContentMap = new TreeMap<>();
        // Files.walk also enters subfolders; files that share a name in different folders share
        // one key, and the one put last wins.
        try (Stream<Path> walk = Files.walk(path)) {
            walk
                    // 仅查找 .sql 文件
                    .filter(p -> p.toString().endsWith(".sql"))
                    .map(Path::toFile)
                    .sorted(Comparator.comparing(File::getName))
                    .forEach(file -> {
                        try {
                            // A file that fails to read is logged and left out while the rest
                            // still load.
                            sqlFileContentMap.put(file.getName(), SqliteUtils.getSqlContent(file.getCanonicalPath()));
                        } catch (IOException e) {
                            log.error("get sql content error.", e);
                        }
                    });
        } catch (IOException e) {
            log.error("Failed to read files from resources at: {}", path, e);
            // An error while walking drops everything read so far and returns an empty map.
            return Collections.emptyMap();
        }
        return sqlFileContentMap;
    }

    private static Map<String, String> getSqlFileContentMap(URL resourceUrl) {
        final String resourcePath = "sql/";
        Map<String, String> sqlFileContentMap = new TreeMap<>();
        try {
            // 截取 "file:" 与 "!" 之间的jar文件路径
            String jarPath = resourceUrl.getPath().substring(5, resourceUrl.getPath().indexOf("!"));
            // Decoding turns %20 into a space so that JarFile gets a real filesystem path.
            try (JarFile jarFile = new JarFile(URLDecoder.decode(jarPath, StandardCharsets.UTF_8.name()))) {
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    // The sql/ prefix also matches nested entries; directory entries are skipped
                    // because they end with a slash.
                    if (entry.getName().startsWith(resourcePath) && entry.getName().endsWith(".sql")) {
                        StringBuilder sqlContent = new StringBuilder();
                        // 通过指定文件名获取文件流对象
                        try (InputStream is = jarFile.getInputStream(entry);
                             InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                             BufferedReader bf = new BufferedReader(isr)) {
                            String line;

                            // readLine strips line endings, so each line gets the platform
                            // separator, and a last line without a newline gains one.
                            while ((line = bf.readLine()) != null) {
                                sqlContent.append(line).append(System.lineSeparator());
                            }
                            // Keys keep the full entry path, e.g. sql/001_init.sql, unlike the
                            // bare names used for a folder.
                            sqlFileContentMap.put(entry.getName(), sqlContent.toString());
                        } catch (IOException e) {
                            log.error("read sql file error.", e);
                        }
                    }
                }
            }
            return sqlFileContentMap;
        } catch (Exception e) {
            log.error("get sql file content error.", e);
            // Any other failure, such as a URL with no ! or a missing jar, returns an empty map.
            return Collections.emptyMap();
        }
    }

}
