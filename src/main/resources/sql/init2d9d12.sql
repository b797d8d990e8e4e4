CREATE TABLE IF NOT EXISTS event_message (
    incident_id           TEXT,
    report_incident_level TEXT,
    outlier_desc          TEXT,
    collection_time       INTEGER
);
