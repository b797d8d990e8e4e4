CREATE TABLE IF NOT EXISTS plugin_info (
    plugin_name    TEXT PRIMARY KEY,
    plugin_version TEXT
);
