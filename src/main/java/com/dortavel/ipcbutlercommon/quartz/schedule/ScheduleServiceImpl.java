/*
 * Scheduling service backed by Quartz. startCommonScheduleJob packs a task and its actuator into a
 * CommonJob's data map and registers it with a cron trigger that uses the same name and group as
 * the job, so pause, resume and delete can address the trigger with that pair. Every method logs
 * failures and returns false instead of throwing.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import com.dortavel.ipcbutlercommon.common.entity.Task;

import lombok.extern.slf4j.Slf4j;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ScheduleServiceImpl implements ScheduleService {

    @Autowired
    private Scheduler ipcQuartzScheduler;

    @Override
    public boolean startCommonScheduleJob(String jobName, String jobGroup, String cronExpression, Task task, TaskActuator actuator){
        JobDataMap jobDataMap = new JobDataMap();
        // CommonJob reads these two keys back, so the key strings must match on both sides.
        jobDataMap.put("actuator", actuator);
        jobDataMap.put("task", task);
        JobDetail jobDetail = JobBuilder.newJob(CommonJob.class)
                .usingJobData(jobDataMap)
                .withIdentity(jobName, jobGroup)
                .build();
        try {
            // An invalid cron expression throws a RuntimeException here.
            CronTrigger cronTrigger = TriggerBuilder.newTrigger()
                    .withIdentity(jobName, jobGroup)
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                    .build();
            // Quartz rejects a second job or trigger with the same name and group, so a pair
            // cannot be started again until it has been deleted.
            ipcQuartzScheduler.scheduleJob(jobDetail, cronTrigger);
            // start is reached only after a successful scheduleJob, so triggers fire once a job
            // has been added.
            ipcQuartzScheduler.start();
            return true;
        } catch (SchedulerException | RuntimeException e) {
            log.error("start om schedule job error.", e);
        }
        return false;
    }

    @Override
    public boolean pauseScheduleJob(String jobName, String jobGroup){
        try {
            // Pausing stops the trigger but keeps the job and its data, and resumeScheduleJob
            // re-enables it under the same key.
            ipcQuartzScheduler.pauseTrigger(TriggerKey.triggerKey(jobName, jobGroup));
            return true;
        } catch (SchedulerException e) {
            log.error("pause schedule job error.", e);
        }
        return false;
    }

    @Override
    public boolean resumeScheduleJob(String jobName, String jobGroup){
        try {
            ipcQuartzScheduler.resumeTrigger(TriggerKey.triggerKey(jobName, jobGroup));
            return true;
        } catch (SchedulerException e) {
            log.error("resume schedule job error.", e);
        }
        return false;
    }

    @Override
    public boolean deleteScheduleJob(String jobName, String jobGroup){
        try {
            // The trigger is paused first, then unscheduled, and then the job is deleted, all
            // under the same name and group.
            ipcQuartzScheduler.pauseTrigger(TriggerKey.triggerKey(jobName, jobGroup));
            ipcQuartzScheduler.unscheduleJob(TriggerKey.triggerKey(jobName, jobGroup));
            ipcQuartzScheduler.deleteJob(JobKey.jobKey(jobName, jobGroup));
            return true;
        } catch (SchedulerException e) {
            log.error("delete schedule job error.", e);
        }
        return false;
    }
}
