/*
 * Callback that runs a scheduled Task when CommonJob fires.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import com.dortavel.ipcbutlercommon.common.entity.Task;

public interface TaskActuator {
    void executeTask(Task task);
}
