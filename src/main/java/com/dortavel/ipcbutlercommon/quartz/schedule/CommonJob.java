/*
 * Quartz job that runs a scheduled task: it reads the TaskActuator and the Task stored under the
 * keys "actuator" and "task" in the job's data map and hands the task to the actuator. A missing
 * entry is logged and skipped, and any exception, including a failed cast, is logged and not
 * rethrown to Quartz.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import com.dortavel.ipcbutlercommon.common.entity.Task;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@Slf4j
public class CommonJob implements Job {

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        JobDataMap jobDataMap = jobExecutionContext.getJobDetail().getJobDataMap();
        try{
            TaskActuator actuator = (TaskActuator) jobDataMap.get("actuator");
            Task task = (Task) jobDataMap.get("task");
            if(Objects.isNull(actuator) || Objects.isNull(task)){
                log.warn("cat not find task actuator.");
                return;
            }
            actuator.executeTask(task);
        }catch (Exception e){
            log.error("parse actuator and task error.", e);
        }
    }
}
