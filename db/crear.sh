#!/usr/bin/env bash
# Arranca MariaDB si no responde, crea las dos bases (soporte `arcsupport` y empresa `saget`)
# desde sus esquemas y el usuario que nombra el codigo (DB_USER / DB_PASSWORD) con derechos
# sobre ambas, alcanzable desde 127.0.0.1. Se corre como root.
set -euo pipefail
cd "$(dirname "$0")"
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
fi
for i in $(seq 1 60); do
  mariadb-admin ping --silent >/dev/null 2>&1 && break
  sleep 1
done
mariadb-admin ping --silent
for base in arcsupport saget; do
  mariadb -e "DROP DATABASE IF EXISTS $base; CREATE DATABASE $base CHARACTER SET utf8mb4;"
done
mariadb arcsupport < arcsupport.sql
mariadb saget < saget.sql
mariadb <<'SQL'
CREATE USER IF NOT EXISTS 'DB_USER'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON arcsupport.* TO 'DB_USER'@'127.0.0.1', 'DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON `saget%`.* TO 'DB_USER'@'127.0.0.1', 'DB_USER'@'localhost';
FLUSH PRIVILEGES;
SQL
