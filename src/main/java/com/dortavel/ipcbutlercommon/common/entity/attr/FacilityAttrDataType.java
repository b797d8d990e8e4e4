/*
 * Four kinds of collected value: structured JSON, text and two numeric types.
 */
package com.dortavel.ipcbutlercommon.common.entity.attr;

/**
 * 资产信息采集项数据类型
 */
public enum FacilityAttrDataType {
    JSON,
    STRING,
    DOUBLE,
    LONG
}
