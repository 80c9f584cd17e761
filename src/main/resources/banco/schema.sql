create table T (A integer);
