CREATE TABLE IF NOT EXISTS ipc_butler_config (
    key   TEXT PRIMARY KEY,
    value TEXT
);
