/*
 * Drives one Quartz job through start, a refused second start, pause, resume and delete on a
 * two-thread scheduler. The service comes from a Spring context that gets the scheduler as a bean.
 * Runs are counted through a semaphore that the actuator releases on each fire.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavel.ipcbutlercommon.common.entity.Task;

import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * ScheduleServiceImpl as a Spring bean, with the Quartz scheduler handed in as its caller does.
 */
class ScheduleServiceImplTest {

    @Test
    void jobRunsPausesResumesAndIsDeleted() throws Exception {
        Properties properties = new Properties();
        // A named instance keeps this scheduler apart from the factory's default one.
        properties.setProperty("org.quartz.scheduler.instanceName", "ScheduleServiceImplTest");
        properties.setProperty("org.quartz.threadPool.threadCount", "2");
        Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean("ipcQuartzScheduler", Scheduler.class, () -> scheduler);
            context.scan("com.dortavel.ipcbutlercommon.quartz.schedule");
            context.refresh();
            ScheduleService scheduleService = context.getBean(ScheduleService.class);

            Task task = new Task();
            AtomicReference<Task> ranTask = new AtomicReference<>();
            Semaphore runs = new Semaphore(0);
            // One permit is released per run, so each tryAcquire waits for the next fire and
            // records which Task it got.
            TaskActuator actuator = ranWith -> {
                ranTask.set(ranWith);
                runs.release();
            };
            assertTrue(scheduleService.startCommonScheduleJob("job", "group", "* * * * * ?", task, actuator));
            assertTrue(runs.tryAcquire(5, TimeUnit.SECONDS));
            // assertSame shows that the very Task object passed in reaches the actuator.
            assertSame(task, ranTask.get());
            // Starting again under the same name and group returns false while the job exists.
            assertFalse(scheduleService.startCommonScheduleJob("job", "group", "* * * * * ?", task, actuator));

            assertTrue(scheduleService.pauseScheduleJob("job", "group"));
            // The sleep and drain throw away permits from a fire already under way when pause was
            // called; with the every-second cron, no permit in 2.2 s means at least two fires were
            // skipped.
            Thread.sleep(300);
            runs.drainPermits();
            assertFalse(runs.tryAcquire(2200, TimeUnit.MILLISECONDS));

            assertTrue(scheduleService.resumeScheduleJob("job", "group"));
            assertTrue(runs.tryAcquire(5, TimeUnit.SECONDS));

            assertTrue(scheduleService.deleteScheduleJob("job", "group"));
            // Deletion is checked on the scheduler itself, not only through the service's return
            // value.
            assertFalse(scheduler.checkExists(JobKey.jobKey("job", "group")));
        } finally {
            // Shutdown sits in finally so the scheduler stops even when an assertion fails, and it
            // runs after the context has closed.
            scheduler.shutdown(true);
        }
    }
}
