package com.dortavel.ipcbutlerdata.upgrade.handler.v2d9;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteUtils;
import com.dortavel.ipcbutlerdata.context.DataContext;
import com.dortavel.ipcbutlerdata.upgrade.VersionHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version2d9d12Handler implements VersionHandler {

    private static final Logger log = LoggerFactory.getLogger(Version2d9d12Handler.class);

    @Override
    public boolean handleVersionChange() {
        try {
            // 获取sql文件内容
            Map<String, String> sqlFileContents = DataContext.getInstance().getSqlFileContents();
            // The key only has to contain the name, so a path prefix still matches; with several
            // matches, the first in the map's iteration order wins.
            String sqlContent = sqlFileContents.entrySet().stream()
                    .filter(entry -> entry.getKey().contains("init2d9d12.sql"))
                    .map(Map.Entry::getValue)
                    .findFirst()
                    .orElse(null);
            // Covers both no matching key (null) and empty or whitespace-only content.
            if (StrUtil.isBlank(sqlContent)) {
                log.warn("the sql file can not find.");
                return false;
            }
            // 执行sql
            SqliteUtils.executeSqlFileContent(sqlContent, DataContext.getInstance().getDataSource().getConnection());
        } catch (Exception e) {
            log.error("execute Sql File error.", e);
            return false;
        }
        return true;
    }
}
