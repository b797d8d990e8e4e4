package com.dortavel.ipcbutlerdata.upgrade;

/**
 * 大版本升级处理器
 */
public interface VersionHandler {

    /**
     * 处理大版本更新
     * @return 是否成功
     */
    boolean handleVersionChange();
}
