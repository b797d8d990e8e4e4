package com.dortavel.ipcbutlerdata.context;

import java.util.Arrays;

/**
 * Known versions, declared in ascending order. Lookup compares exact strings, so "2.9.10 " or
 * "v2.9.10" resolves to IPC_UNKNOWN.
 */
public enum IpcButlerVersion {

    /**
     * 未知版本定义
     */
    IPC_UNKNOWN(""),
    /**
     * 2.9.10 版本
     */
    IPC_2D9D10("2.9.10"),
    /**
     * 2.9.11 版本
     */
    IPC_2D9D11("2.9.11"),
    /**
     * 2.9.12 版本
     */
    IPC_2D9D12("2.9.12"),
    /**
     * 2.9.13 版本
     */
    IPC_2D9D13("2.9.13"),
    /**
     * 2.9.14 版本
     */
    IPC_2D9D14("2.9.14"),

    ;

    /**
     * 通过版本获取对应枚举类
     *
     * @param version 版本
     * @return 枚举类
     */
    public static IpcButlerVersion getIpcButlerVersion(String version) {
        // Exact equals on the version text. A null or unmatched value, or an empty string, yields
        // IPC_UNKNOWN.
        return Arrays.stream(IpcButlerVersion.values())
                .filter(ipcButlerVersion -> ipcButlerVersion.getVersion().equals(version)).findFirst().orElse(IPC_UNKNOWN);
    }

    /**
     * IpcButlerVersion constructor
     *
     * @param version version
     */
    IpcButlerVersion(String version) {
        this.version = version;
    }

    private String version;

    /**
     * Getter method for property <tt>version</tt>.
     *
     * @return property value of version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Setter method for property <tt>version</tt>.
     *
     * @param version value to be assigned to property version
     */
    public void setVersion(String version) {
        // Changes a shared enum constant for the whole JVM, which also affects later
        // getIpcButlerVersion lookups.
        this.version = version;
    }
}
