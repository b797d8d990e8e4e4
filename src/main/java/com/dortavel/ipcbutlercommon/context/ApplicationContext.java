/*
 * Reads the working directory and whether the OS is Windows once, at class load, and builds the
 * jre/bin, plugins and config directory paths from them. On Windows these directories sit beside
 * the working directory, under its parent, and elsewhere they sit inside it. Each returned path
 * ends with a separator.
 */
package com.dortavel.ipcbutlercommon.context;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ApplicationContext {
    private static String appPath;
    private static boolean isWindows;

    static {
        // Read once, so later changes to user.dir are not seen.
        appPath = System.getProperty("user.dir");

        String osName = System.getProperty("os.name");
        // A missing os.name counts as not Windows.
        isWindows = (null != osName && osName.toLowerCase().startsWith("windows"));
    }

    private ApplicationContext() {
    }

    public static String getAppPath() {
        return appPath;
    }

    public static String getRuntimeEnvPath() {
        File appFile = FileUtils.getFile(appPath);
        // Example: a user.dir of /opt/app gives /opt/app/jre/bin/, while C:\app\bin on Windows
        // gives C:\app\jre\bin\.
        if (!isWindows)
            return appFile.getPath() + File.separator + "jre" + File.separator + "bin" + File.separator;
        else
            return appFile.getParent() + File.separator + "jre" + File.separator + "bin" + File.separator;
    }

    public static String getPluginsPath() {
        File appFile = FileUtils.getFile(appPath);
        if (!isWindows)
            return appFile.getPath() + File.separator + "plugins" + File.separator;
        else
            return appFile.getParent() + File.separator + "plugins" + File.separator;
    }

    public static String getConfigFilePath() {
        File appFile = FileUtils.getFile(appPath);
        if (!isWindows)
            return appFile.getPath() + File.separator + "config" + File.separator;
        else
            return appFile.getParent() + File.separator + "config" + File.separator;
    }

    public static boolean isWindows() {
        return isWindows;
    }
}
