-- Metric tables that -encode -outputsite fills (DbWriter and the Dss*Record classes).
-- Load it into the schema named by DBSITE: psql -v ON_ERROR_STOP=1 -c 'create schema if not exists SCHEMA' -c 'set search_path to SCHEMA' -f metrics-schema.sql
create table if not exists DSS_METRIC_TYPES (
  METRIC_ID integer not null,
  METRIC_NAME varchar(255),
  METRIC_DESCRIPTION text,
  METRIC_TYPE integer,
  METRIC_GROUP integer,
  METRIC_DEPENDS_ON varchar(255),
  METRIC_OPTIONS integer,
  SCOPE_ID integer,
  PROPERTY_ID integer
);
create table if not exists DSS_METRIC_TYPE_TREES (
  METRIC_PARENT_ID integer not null,
  METRIC_ID integer not null,
  METRIC_INDEX integer,
  AGGREGATE_WEIGHT integer,
  METRIC_SCOPE_PROCEDURE_NAME varchar(255),
  METRIC_SCOPE_PROCEDURE_NAME_2 varchar(255),
  METRIC_CRITICAL integer
);
create table if not exists DSS_METRIC_VALUE_TYPES (
  METRIC_ID integer not null,
  METRIC_VALUE_INDEX integer not null,
  METRIC_VALUE_NAME varchar(255),
  METRIC_VALUE_DESCRIPTION text,
  METRIC_VALUE_PROCEDURE_NAME varchar(255),
  METRIC_AGGREGATE_OPERATOR integer,
  METRIC_VALUE_PROCEDURE_NAME_2 varchar(255),
  METRIC_AGGREGATE_OPERATOR_2 integer,
  METRIC_VALUE_TYPE integer
);
create table if not exists DSS_METRIC_PARAM_TYPES (
  METRIC_ID integer not null,
  PARAM_INDEX integer not null,
  OBJECT_TYPE_ID integer not null,
  PARAM_TYPE integer,
  PARAM_NAME varchar(255),
  PARAM_DESCRIPTION text
);
create table if not exists DSS_METRIC_PARAM_VALUES (
  METRIC_ID integer not null,
  PARAM_INDEX integer not null,
  OBJECT_TYPE_ID integer not null,
  PARAM_NUM_VALUE double precision,
  PARAM_CHAR_VALUE text,
  PARAM_ORDER integer
);
create table if not exists DSS_METRIC_STATUS_THRESHOLDS (
  METRIC_ID integer not null,
  STATUS integer not null,
  THRESHOLD_1 double precision,
  THRESHOLD_2 double precision,
  THRESHOLD_3 double precision,
  THRESHOLD_4 double precision
);
create table if not exists DSS_METRIC_DESCRIPTIONS (
  METRIC_ID integer not null,
  DESCRIPTION_TYPE_ID integer not null,
  LANGUAGE varchar(64),
  METRIC_DESCRIPTION text
);
