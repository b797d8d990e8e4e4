/*
 * Three levels; an event detail carries one under reportIncidentLevel.
 */
package com.dortavel.ipcbutlercommon.common.enums;

/**
 * 事件等级
 */
public enum IncidentLevelEnum {
    INFO,
    WARNING,
    CRITICAL
}
