#!/usr/bin/env bash
# Makes, when missing, the TLS key of the backend stand-in (stubs/backend/Server.java) in <outdir>/server.jks and a
# trust store holding only its certificate in <outdir>/truststore.jks (password changeit). Usage: keys.sh <outdir>
set -e
out=${1:?usage: keys.sh <outdir>}
[ -f "$out/server.jks" ] && [ -f "$out/truststore.jks" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.jks" "$out/truststore.jks" "$out/server.crt"
san=dns:localhost,ip:127.0.0.1,dns:api.publisher.example,dns:pay.publisher.example,dns:payment.publisher.example
san=$san,dns:id.publisher.example,dns:reader.example,dns:reader.newsbrand.example
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" \
    -keystore "$out/server.jks" -storetype JKS -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias server -keystore "$out/server.jks" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias server -file "$out/server.crt" -keystore "$out/truststore.jks" -storetype JKS \
    -storepass changeit
