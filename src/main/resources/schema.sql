create table t_tda_decisanlsversion (fid bigint primary key, fnumber varchar(50), forgid bigint, forgviewid bigint, fquerydate date, fmodifytime timestamp);
create table t_tda_dataservice (fid bigint primary key, fplugin varchar(200), fenable boolean);
create table t_fcs_snapschedule (fid bigint primary key, freportform varchar(100), fqueryitem varchar(200), fqueryparam varchar(500), fqueryplugin varchar(200), fenable boolean);
create table t_bos_org (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_perm_grant (froleid bigint, fformid varchar(50), fitemid varchar(50));
