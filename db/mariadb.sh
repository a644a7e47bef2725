#!/usr/bin/env bash
# Local MariaDB for the platform: installs it from Debian's packages when missing,
# configures it, starts it without systemd, creates database and user jes/jes and
# (re)loads src/main/resources/db/schema.sql and seed.sql. Safe to run again.
#
#   bash db/mariadb.sh            install/start + drop, recreate and load the database
#   bash db/mariadb.sh --start    install/start only, keep the data
#   bash db/mariadb.sh --stop     stop the server
#
# Overrides: JES_DB_NAME, JES_DB_USER, JES_DB_PASS (defaults jes/jes/jes).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$HERE")"
SQL_DIR="$ROOT/src/main/resources/db"

DB_NAME="${JES_DB_NAME:-jes}"
DB_USER="${JES_DB_USER:-jes}"
DB_PASS="${JES_DB_PASS:-jes}"
PORT=3306

CNF_DIR=/etc/mysql/mariadb.conf.d
CNF="$CNF_DIR/60-jes.cnf"
DATADIR=/var/lib/mysql
MARK="$DATADIR/.jes_lower_case_table_names_1"
RUNDIR=/run/mysqld
LOGDIR=/var/log/mysql
LOG="$LOGDIR/jes-mariadbd.log"

log() { echo "[db/mariadb.sh] $*"; }
die() { echo "[db/mariadb.sh] ERROR: $*" >&2; exit 1; }

if [ "$(id -u)" != 0 ]; then
    command -v sudo >/dev/null 2>&1 || die "must run as root"
    exec sudo -E bash "$0" "$@"
fi

MODE="${1:-load}"
case "$MODE" in load|--load) MODE=load ;; --start) MODE=start ;; --stop) MODE=stop ;;
    *) die "unknown argument: $MODE" ;; esac

server_bin() { command -v mariadbd || command -v mysqld || ls /usr/sbin/mariadbd /usr/sbin/mysqld 2>/dev/null | head -1; }
installed() { [ -n "$(server_bin)" ] && command -v mariadb-admin >/dev/null 2>&1; }
root_sql() { mariadb --protocol=socket -uroot --default-character-set=utf8mb4 "$@"; }
alive() { mariadb-admin --protocol=socket -uroot ping >/dev/null 2>&1; }

write_cnf() {
    mkdir -p "$CNF_DIR"
    cat > "$CNF.tmp" <<EOF
# Written by db/mariadb.sh (project Security). lower_case_table_names must be in
# place before the data directory is made.
[mysqld]
lower_case_table_names = 1
character-set-server   = utf8mb4
collation-server       = utf8mb4_bin
bind-address           = 127.0.0.1
port                   = $PORT

[client]
default-character-set  = utf8mb4
EOF
    if [ -f "$CNF" ] && cmp -s "$CNF" "$CNF.tmp"; then rm -f "$CNF.tmp"; else mv "$CNF.tmp" "$CNF"; log "wrote $CNF"; fi
}

stop_server() {
    if alive; then
        log "stopping MariaDB"
        mariadb-admin --protocol=socket -uroot shutdown || true
    fi
    for _ in $(seq 1 60); do
        pgrep -x 'mariadbd|mysqld' >/dev/null 2>&1 || return 0
        sleep 1
    done
    die "MariaDB did not stop"
}

init_datadir() {
    log "initialising $DATADIR with lower_case_table_names=1"
    if [ -d "$DATADIR" ] && [ -n "$(ls -A "$DATADIR" 2>/dev/null)" ]; then
        local old
        old="$DATADIR.before-jes-$(date +%Y%m%d%H%M%S)"
        mv "$DATADIR" "$old"
        log "old data directory kept as $old"
    fi
    install -d -o mysql -g mysql -m 0755 "$DATADIR"
    mariadb-install-db --user=mysql --datadir="$DATADIR" --skip-test-db \
        --auth-root-authentication-method=socket >"$LOGDIR/jes-install-db.log" 2>&1 \
        || { cat "$LOGDIR/jes-install-db.log" >&2; die "mariadb-install-db failed"; }
    touch "$MARK"
}

start_server() {
    install -d -o mysql -g mysql -m 0755 "$RUNDIR" "$LOGDIR"
    log "starting $(server_bin) in the background (log: $LOG)"
    setsid nohup "$(server_bin)" --user=mysql >>"$LOG" 2>&1 </dev/null &
    local pid=$!
    for _ in $(seq 1 90); do
        if alive; then log "MariaDB is up"; return 0; fi
        if ! kill -0 "$pid" 2>/dev/null && ! pgrep -x 'mariadbd|mysqld' >/dev/null 2>&1; then
            tail -n 40 "$LOG" >&2 || true
            die "MariaDB exited during start-up"
        fi
        sleep 1
    done
    tail -n 40 "$LOG" >&2 || true
    die "MariaDB did not answer mariadb-admin ping within 90 s"
}

settings_ok() {
    local got
    got="$(root_sql -NBe 'SELECT CONCAT_WS(",",@@lower_case_table_names,@@character_set_server,@@collation_server,@@port,@@bind_address)' 2>/dev/null || true)"
    [ "$got" = "1,utf8mb4,utf8mb4_bin,$PORT,127.0.0.1" ]
}

if [ "$MODE" = stop ]; then
    installed && stop_server
    exit 0
fi

# 1. install
if ! installed; then
    write_cnf
    log "installing mariadb-server from Debian's packages"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update
    apt-get install -y mariadb-server
    # The package made the data directory with the configuration above in place.
    if [ -d "$DATADIR/mysql" ]; then touch "$MARK"; fi
fi
installed || die "mariadb-server is not installed"

# 2. configure
write_cnf
if [ ! -f "$MARK" ]; then
    stop_server
    init_datadir
fi

# 3. start (restart when the running server does not use the settings above)
if alive && ! settings_ok; then
    log "running server does not use the settings of $CNF; restarting"
    stop_server
fi
alive || start_server
settings_ok || die "server settings differ from $CNF (lower_case_table_names, utf8mb4_bin, port, bind-address)"

[ "$MODE" = start ] && exit 0

# 4. database, user, schema and seed
[ -f "$SQL_DIR/schema.sql" ] || die "missing $SQL_DIR/schema.sql"
[ -f "$SQL_DIR/seed.sql" ] || die "missing $SQL_DIR/seed.sql"
q() { printf "%s" "$1" | sed "s/'/''/g"; }
log "recreating database $DB_NAME and user $DB_USER"
root_sql <<EOF
DROP DATABASE IF EXISTS \`$DB_NAME\`;
CREATE DATABASE \`$DB_NAME\` CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE USER IF NOT EXISTS '$(q "$DB_USER")'@'127.0.0.1' IDENTIFIED BY '$(q "$DB_PASS")';
CREATE USER IF NOT EXISTS '$(q "$DB_USER")'@'localhost' IDENTIFIED BY '$(q "$DB_PASS")';
ALTER USER '$(q "$DB_USER")'@'127.0.0.1' IDENTIFIED BY '$(q "$DB_PASS")';
ALTER USER '$(q "$DB_USER")'@'localhost' IDENTIFIED BY '$(q "$DB_PASS")';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$(q "$DB_USER")'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$(q "$DB_USER")'@'localhost';
FLUSH PRIVILEGES;
EOF

app_sql() { MYSQL_PWD="$DB_PASS" mariadb --protocol=tcp -h127.0.0.1 -P"$PORT" -u"$DB_USER" --default-character-set=utf8mb4 "$@" "$DB_NAME"; }
log "loading schema.sql"
app_sql < "$SQL_DIR/schema.sql"
log "loading seed.sql"
app_sql < "$SQL_DIR/seed.sql"

log "$(app_sql -NBe "SELECT CONCAT(SUM(TABLE_TYPE='BASE TABLE'),' tables, ',SUM(TABLE_TYPE='VIEW'),' views') FROM information_schema.TABLES WHERE TABLE_SCHEMA=DATABASE()")"
log "users: $(app_sql -NBe "SELECT GROUP_CONCAT(USER_ID ORDER BY USER_ID) FROM jes_user")"
log "done: jdbc:mysql://127.0.0.1:$PORT/$DB_NAME as $DB_USER"
