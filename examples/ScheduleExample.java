/*
 * Gets Quartz's default scheduler and hands it to a Spring context as the bean ipcQuartzScheduler
 * before the schedule package is scanned and the context refreshed, so ScheduleService can be
 * fetched from it. One job is then started on an every-second cron, and paused, resumed and
 * deleted a few seconds apart, with each call's boolean result printed.
 */
import com.dortavel.ipcbutlercommon.common.entity.Task;
import com.dortavel.ipcbutlercommon.quartz.schedule.ScheduleService;

import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The library caller's part: hand in the Quartz scheduler bean, then drive one job.
 */
public class ScheduleExample {

    public static void main(String[] args) throws Exception {
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean("ipcQuartzScheduler", Scheduler.class, () -> scheduler);
        context.scan("com.dortavel.ipcbutlercommon.quartz.schedule");
        context.refresh();

        ScheduleService scheduleService = context.getBean(ScheduleService.class);
        System.out.println("start: " + scheduleService.startCommonScheduleJob("example", "examples", "* * * * * ?",
                new Task(), task -> System.out.println("run task " + task)));
        // The sleeps give the every-second trigger time to fire between one call and the next.
        Thread.sleep(2500);
        System.out.println("pause: " + scheduleService.pauseScheduleJob("example", "examples"));
        Thread.sleep(2000);
        System.out.println("resume: " + scheduleService.resumeScheduleJob("example", "examples"));
        Thread.sleep(2000);
        System.out.println("delete: " + scheduleService.deleteScheduleJob("example", "examples"));

        // Passing true waits for running jobs to finish before the context is closed.
        scheduler.shutdown(true);
        context.close();
    }
}
