#!/usr/bin/env bash
# Starts (start) or stops (stop) what the SDK talks to, on 127.0.0.1 at the ports that
# src/main/assets/apms.properties names: Debian's mosquitto with a TCP and a TLS listener,
# and the API and tracking server stand-in of stubs/server. Logs and pids go to target/servers.
set -euo pipefail
cd "$(dirname "$0")/.."
run=$PWD/target/servers
props=src/main/assets/apms.properties
prop() { sed -n "s/^$1=//p" "$props"; }
port() { prop "$1" | sed -E 's#.*:([0-9]+)/?$#\1#'; }

stop() {
  for p in "$run"/*.pid; do
    [ -f "$p" ] || continue
    pid=$(cat "$p"); rm -f "$p"
    # wait until it has gone, so that a start right after finds its ports free
    kill "$pid" 2>/dev/null && for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  done
}
if [ "${1:-start}" = stop ]; then stop; exit 0; fi
stop

need=()
command -v mosquitto >/dev/null || [ -x /usr/sbin/mosquitto ] || need+=(mosquitto)
command -v mosquitto_pub >/dev/null || need+=(mosquitto-clients)
command -v openssl >/dev/null || need+=(openssl)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
mkdir -p "$run"

# The broker's self-signed certificate: the TLS listener's, and the sign key getSignKey.m hands out.
[ -f "$run/broker.pem" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=127.0.0.1 \
  -addext subjectAltName=IP:127.0.0.1 -keyout "$run/broker.key" -out "$run/broker.pem" 2>/dev/null
cat > "$run/mosquitto.conf" <<CONF
user root
pid_file $run/mosquitto.pid
allow_anonymous true
listener $(port mqtt_server_url_tcp) 127.0.0.1
listener $(port mqtt_server_url_ssl) 127.0.0.1
certfile $run/broker.pem
keyfile $run/broker.key
CONF
/usr/sbin/mosquitto -c "$run/mosquitto.conf" -d

# The server stand-in runs on the SDK's own SA2Enc/SA2Dec, with BouncyCastle for SEED.
mvn -B -q dependency:copy -Dartifact=org.bouncycastle:bcprov-jdk18on:1.80 -DoutputDirectory="$run" -Dmdep.stripVersion=true
src=src/main/java/com/valtarel/sdk/common
javac -nowarn -d "$run/classes" -cp "$run/bcprov-jdk18on.jar" $src/security/{SA2Enc,SA2Dec,Seed,Base64}.java \
  $src/compress/CZip.java stubs/server/java/com/valtarel/stub/ApiServer.java
rm -f "$run/server.out"  # the wait below must not read an earlier start's line
java -cp "$run/classes:$run/bcprov-jdk18on.jar" com.valtarel.stub.ApiServer \
  "$(port api_server_url)" "$(port tas_server_url)" "$run/broker.pem" "$run/server.log" > "$run/server.out" 2>&1 &
echo $! > "$run/server.pid"
for _ in $(seq 50); do grep -qs listening "$run/server.out" && break; sleep 0.2; done
grep -m1 listening "$run/server.out"
