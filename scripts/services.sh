#!/usr/bin/env bash
# Installs (from Debian's packages) and starts what the tests and the auth service need:
# Redis on 127.0.0.1:6379, a one-node Redis cluster on 127.0.0.1:7000, and MariaDB with the app's
# database and user. Each is left alone when it is already running.
set -euo pipefail

REDIS_PORT=${REDIS_PORT:-6379}
CLUSTER_PORT=${REDIS_CLUSTER_PORT:-7000}
DB_NAME=${DB_NAME:-atp}
DB_USER=${DB_USER:-atp}
DB_PASSWORD=${DB_PASSWORD:-atp}
STATE=${SERVICES_DIR:-/tmp/atp-services}

missing=()
command -v redis-server >/dev/null || missing+=(redis-server)
command -v mariadbd >/dev/null || missing+=(mariadb-server)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

mkdir -p "$STATE/redis" "$STATE/cluster"
if ! redis-cli -h 127.0.0.1 -p "$REDIS_PORT" ping >/dev/null 2>&1; then
    redis-server --bind 127.0.0.1 --port "$REDIS_PORT" --dir "$STATE/redis" --save '' --daemonize yes
fi
if ! redis-cli -h 127.0.0.1 -p "$CLUSTER_PORT" ping >/dev/null 2>&1; then
    rm -f "$STATE/cluster/nodes.conf"
    redis-server --bind 127.0.0.1 --port "$CLUSTER_PORT" --dir "$STATE/cluster" --save '' --appendonly no \
        --cluster-enabled yes --cluster-config-file nodes.conf --cluster-announce-ip 127.0.0.1 --daemonize yes
fi
for _ in $(seq 50); do
    redis-cli -h 127.0.0.1 -p "$CLUSTER_PORT" ping >/dev/null 2>&1 && break
    sleep 0.2
done
if ! redis-cli -h 127.0.0.1 -p "$CLUSTER_PORT" cluster info | grep -q 'cluster_slots_assigned:16384'; then
    redis-cli -h 127.0.0.1 -p "$CLUSTER_PORT" cluster addslotsrange 0 16383 >/dev/null
fi
for _ in $(seq 50); do
    redis-cli -h 127.0.0.1 -p "$CLUSTER_PORT" cluster info | grep -q 'cluster_state:ok' && break
    sleep 0.2
done

if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
SQL
echo "services: redis :$REDIS_PORT, redis cluster :$CLUSTER_PORT, mariadb database $DB_NAME ready"
