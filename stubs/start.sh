#!/bin/sh
# Starts the program on this machine with its stand-ins: loads the two databases' schema and seed
# rows into the local MariaDB, runs the weather service stand-in on port 8765, puts the Windows
# program stand-ins (stubs/bin) on PATH, makes the desktop handler the file and URL handler, and
# runs mellera.MelleRa from src/main/app. Logs and stand-in records go to stubs/log.
set -e
cd "$(dirname "$0")/.."
repo=$(pwd)
export EON_LOG_DIR="$repo/stubs/log"
mkdir -p "$EON_LOG_DIR"
for db in eon_db eon_feedback; do
    mysql -h127.0.0.1 -uroot -e "CREATE DATABASE IF NOT EXISTS $db"
    mysql -h127.0.0.1 -uroot "$db" < "src/main/sql/$db.sql"
done
python3 stubs/weather-service/server.py 8765 > "$EON_LOG_DIR/weather-service.log" 2>&1 &
service=$!
trap 'kill $service' EXIT
export PATH="$repo/stubs/bin:$PATH" XDG_DATA_HOME="$repo/stubs/desktop"
dbus-run-session -- mvn -q compile javafx:run "$@"
