-- Stand-in for the CRM's MySQL database: a local MariaDB database selneto and its user. Run from the root: mariadb < stubs/database.sql
CREATE DATABASE IF NOT EXISTS selneto;
CREATE USER IF NOT EXISTS 'selneto'@'%' IDENTIFIED BY 'selneto';
GRANT ALL PRIVILEGES ON selneto.* TO 'selneto'@'%';
USE selneto;
SOURCE src/main/resources/schema.sql;
