insert into T values (1);
