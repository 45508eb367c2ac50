#!/usr/bin/env bash
# Starts the program: the backend stand-in as a process on 127.0.0.1:$PORT (default 8080), then the app's
# launcher activity under Robolectric against it, printing what the screen shows (target/screen.png).
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" backend.BackendServer "$PORT" &
BACKEND=$!
trap 'kill $BACKEND' EXIT
sleep 2
mvn -B -q surefire:test -Dtest=StartApp -Dapp.link="http://127.0.0.1:$PORT/" -Dgoogle.link="http://127.0.0.1:$PORT/"
echo "The backend stand-in stays up until you press Enter (it prints each OTP it sends)."
[ -t 0 ] && read -r _ || true
