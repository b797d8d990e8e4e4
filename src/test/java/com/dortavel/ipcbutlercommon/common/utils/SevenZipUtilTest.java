/*
 * Checks SevenZipUtil's refusal of bad paths and the folders ApplicationContext derives from the
 * working directory. It expects a machine that is not Windows.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SevenZipUtilTest {

    @TempDir
    Path dir;

    @Test
    void badPathsAreRefusedAndNothingRunsOffWindows() throws Exception {
        Path source = Files.writeString(dir.resolve("a.txt"), "a");
        String zip = dir.resolve("a.zip").toString();
        // Empty or null paths, and paths holding a double quote, are refused.
        assertFalse(SevenZipUtil.zipFile("", zip));
        assertFalse(SevenZipUtil.zipFile(source.toString(), dir.resolve("a\".zip").toString()));
        assertFalse(SevenZipUtil.unzipFile(null, dir.toString()));
        assertFalse(SevenZipUtil.unzipFile(zip, dir + "\""));
        // Valid paths still give false off Windows, and no archive is written.
        assertFalse(SevenZipUtil.zipFile(source.toString(), zip));
        assertFalse(SevenZipUtil.unzipFile(zip, dir.toString()));
        assertFalse(Files.exists(Path.of(zip)));
    }

    @Test
    void runtimeFoldersLieInsideTheWorkingDirectoryOffWindows() {
        String appPath = System.getProperty("user.dir");
        assertFalse(ApplicationContext.isWindows());
        // Each folder is the working directory, a fixed name and a trailing separator.
        assertEquals(appPath + File.separator + "jre" + File.separator + "bin" + File.separator, ApplicationContext.getRuntimeEnvPath());
        assertEquals(appPath + File.separator + "plugins" + File.separator, ApplicationContext.getPluginsPath());
        assertEquals(appPath + File.separator + "config" + File.separator, ApplicationContext.getConfigFilePath());
    }
}
