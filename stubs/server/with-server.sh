# Stand-in for the app's servers: runs a command while the local TLS stand-in server (stubs/server/server.py) is up.
# Usage, from the project root: bash stubs/server/with-server.sh <command...>
cd "$(dirname "$0")/../.." || exit 1
D=target/standin
mkdir -p "$D"
if [ ! -s "$D/cert.pem" ] || [ ! -s "$D/key.pem" ] || [ ! -s "$D/truststore.p12" ]; then
	rm -f "$D/truststore.p12"
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=standin \
		-addext "subjectAltName=DNS:api.donor-service.example,DNS:data.example,DNS:news.example,DNS:web2.e.toscana.it" \
		-keyout "$D/key.pem" -out "$D/cert.pem" 2>/dev/null || exit 1
	keytool -importcert -noprompt -storetype PKCS12 -alias standin -file "$D/cert.pem" \
		-keystore "$D/truststore.p12" -storepass standin >/dev/null 2>&1 || exit 1
fi
printf '127.0.0.1 localhost\n127.0.0.1 api.donor-service.example data.example news.example web2.e.toscana.it\n' > "$D/hosts"
: > "$D/pin-outbox.txt"
/usr/bin/python3 stubs/server/server.py 2>>"$D/server.log" &
PID=$!
trap 'kill $PID 2>/dev/null; wait $PID 2>/dev/null' EXIT
for i in $(seq 150); do
	kill -0 $PID 2>/dev/null || { echo "stand-in server failed to start, see $D/server.log" >&2; exit 1; }
	(exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
	[ "$i" = 150 ] && { echo "stand-in server not listening on 127.0.0.1:443" >&2; exit 1; }
	sleep 0.1
done
"$@"
exit $?
