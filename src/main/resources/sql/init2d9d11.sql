CREATE TABLE IF NOT EXISTS facility_attr (
    item_name       TEXT PRIMARY KEY,
    item_value      TEXT,
    collection_time INTEGER
);
