#!/usr/bin/env bash
# ONE command for the example: starts the MQTT broker and the server stand-in (scripts/servers.sh),
# runs the host Activity of example/ under Robolectric (example/java/.../ExampleRun), and stops
# the servers at exit. Extra arguments go to mvn. The output keeps the example's own lines.
set -euo pipefail
cd "$(dirname "$0")/.."
trap 'bash scripts/servers.sh stop' EXIT
bash scripts/servers.sh start
mvn -B -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 \
    | grep -E '^(====|\[(host|server|broker|example|notification|sdk state)\] |    \[sdk)|ERROR|FAIL'
