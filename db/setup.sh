#!/bin/bash
# Prepares TN's database on this machine: installs MariaDB when it is absent, starts
# it (127.0.0.1 and its socket only), creates the database and its user, and loads
# the schema (db/schema/*.sql, in name order) with the version rows. It can run twice.
# The user is tn/tn. The tests get a database of their own, tn_test (the tests' setting tn.test.db names another).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
db=tn
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb -e 'SELECT 1' >/dev/null 2>&1; then
	service mariadb start >/dev/null 2>&1 || (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for i in $(seq 60); do mariadb -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
fi
for d in $db tn_test; do mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$d\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'tn'@'localhost' IDENTIFIED BY 'tn';
CREATE USER IF NOT EXISTS 'tn'@'127.0.0.1' IDENTIFIED BY 'tn';
GRANT ALL ON \`$d\`.* TO 'tn'@'localhost';
GRANT ALL ON \`$d\`.* TO 'tn'@'127.0.0.1';
SQL
done
for f in "$here"/schema/*.sql; do mariadb "$db" < "$f"; done
echo "database $db ready"
