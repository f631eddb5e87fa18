#!/bin/sh
# 启动 MariaDB（代替 MySQL），并建立 jdbc.properties 中的用户 backend
set -e
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	mariadbd --user=mysql --basedir=/usr/ >/dev/null 2>&1 &
	for i in $(seq 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -e "CREATE USER IF NOT EXISTS backend@localhost IDENTIFIED BY 'backend'; GRANT ALL ON *.* TO backend@localhost"
