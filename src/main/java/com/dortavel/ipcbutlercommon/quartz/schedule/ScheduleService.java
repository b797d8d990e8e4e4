/*
 * Contract for managing cron-scheduled jobs that are addressed by a name and a group; each
 * operation reports success as a boolean instead of throwing.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import com.dortavel.ipcbutlercommon.common.entity.Task;

public interface ScheduleService {

    boolean startCommonScheduleJob(String jobName, String jobGroup, String cronExpression, Task task, TaskActuator actuator);

    boolean pauseScheduleJob(String jobName, String jobGroup);

    boolean resumeScheduleJob(String jobName, String jobGroup);

    boolean deleteScheduleJob(String jobName, String jobGroup);

}
