CREATE TABLE IF NOT EXISTS schedule_job (
    job_name        TEXT,
    job_group       TEXT,
    cron_expression TEXT,
    PRIMARY KEY (job_name, job_group)
);
