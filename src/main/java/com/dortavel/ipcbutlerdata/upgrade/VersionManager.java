/*
 * Runs, in table order, each registered handler that comes after the old version stored in
 * DataContext, and stops at the first failure with an IllegalStateException. A static block fills
 * an insertion-ordered map from versions to handlers. executeVersionHandler walks that map once,
 * using a flag to skip entries until it passes the old version.
 */
package com.dortavel.ipcbutlerdata.upgrade;

import com.dortavel.ipcbutlerdata.context.DataContext;
import com.dortavel.ipcbutlerdata.context.IpcButlerVersion;
import com.dortavel.ipcbutlerdata.upgrade.handler.v2d9.Version2d9d11Handler;
import com.dortavel.ipcbutlerdata.upgrade.handler.v2d9.Version2d9d12Handler;
import com.dortavel.ipcbutlerdata.upgrade.handler.v2d9.Version2d9d13Handler;
import com.dortavel.ipcbutlerdata.upgrade.handler.v2d9.Version2d9d14Handler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionManager {

    private static final Logger log = LoggerFactory.getLogger(VersionManager.class);

    /**
     * 版本处理器
     */
    private static final Map<IpcButlerVersion, VersionHandler> versionHandlerTable = Collections.synchronizedMap(new LinkedHashMap<>());

    static {
        // Insertion order is the run order, so new versions must be added below the last entry.
        // 2.9.10 maps to null only as a starting point: when it is the old version, the match
        // returns before any call, and 2.9.11 onward run.
        versionHandlerTable.put(IpcButlerVersion.IPC_2D9D10, null);
        // 版本处理器
        versionHandlerTable.put(IpcButlerVersion.IPC_2D9D11, new Version2d9d11Handler());
        versionHandlerTable.put(IpcButlerVersion.IPC_2D9D12, new Version2d9d12Handler());
        versionHandlerTable.put(IpcButlerVersion.IPC_2D9D13, new Version2d9d13Handler());
        versionHandlerTable.put(IpcButlerVersion.IPC_2D9D14, new Version2d9d14Handler());
    }

    /**
     * 执行版本号处理
     */
    public static void executeVersionHandler() {
        // Example: with 2.9.12 stored, 2.9.10 and 2.9.11 are skipped, 2.9.12 sets the flag, and
        // then 2.9.13 and 2.9.14 run; with 2.9.14 stored, no handler runs.
        IpcButlerVersion oldVersion = DataContext.getInstance().getOldVersion();
        // An unknown version runs no handlers but returns normally, so doUpgrade still writes the
        // new version.
        if (oldVersion == IpcButlerVersion.IPC_UNKNOWN) {
            log.warn("uncontrolled version number.");
            return;
        }
        log.info("the current version is: {}", oldVersion.getVersion());
        // An AtomicBoolean is used because the forEach lambda cannot reassign a local variable.
        AtomicBoolean findStartHandler = new AtomicBoolean(false);
        versionHandlerTable.forEach((key, value) -> {
            // 找到当前版本，从下一个版本开始处理
            if (!findStartHandler.get() && key == oldVersion) {
                // The entry matching the old version is not itself run; only the entries after it
                // are.
                findStartHandler.set(true);
                return;
            }
            if (!findStartHandler.get()) {
                return;
            }
            // A null handler here is not guarded, so an old version missing from the table runs
            // nothing. A false result stops the upgrade before later handlers and the version record.
            boolean result = value.handleVersionChange();
            log.info("handle {} version change result: {}", key.getVersion(), result);
            if (!result) {
                // Thrown from inside the lambda, this ends forEach and propagates out of
                // executeVersionHandler into doUpgrade.
                throw new IllegalStateException("handle " + key.getVersion() + " version change failed.");
            }
        });
        log.info("end handler upgrade.");
    }
}
