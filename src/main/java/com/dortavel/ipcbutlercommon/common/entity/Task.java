package com.dortavel.ipcbutlercommon.common.entity;

/**
 * 定时任务, handed through ScheduleService and CommonJob to its TaskActuator.
 */
public class Task {
}
