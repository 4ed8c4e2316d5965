#!/usr/bin/env bash
# Builds the SDK and runs its tests on a clean checkout: installs what the build needs first,
# and starts the broker and the server stand-in (scripts/servers.sh) for the tests' run.
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi

# the broker and the server stand-in, for the tests that cross the network
trap 'bash scripts/servers.sh stop' EXIT
bash scripts/servers.sh start
mvn -B test
