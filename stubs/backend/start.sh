#!/usr/bin/env bash
# Starts the backend stand-in (stubs/backend/Server.java) in the background on 127.0.0.1:80 and :443, making its key
# first when missing; "start.sh stop" stops it. Pid in target/backend/server.pid, log in target/backend/server.log.
cd "$(dirname "$0")/../.."
out=target/backend
pid=$(cat $out/server.pid 2>/dev/null)
if [ "$1" = stop ]; then
    [ -n "$pid" ] && kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
    rm -f $out/server.pid
    exit 0
fi
[ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && exit 0
bash stubs/backend/keys.sh $out || exit 1
java stubs/backend/Server.java $out > $out/server.log 2>&1 &
echo $! > $out/server.pid
for i in $(seq 1 100); do
    grep -q listening $out/server.log && exit 0
    kill -0 $! 2>/dev/null || break
    sleep 0.2
done
echo "backend stand-in did not start, see $out/server.log:" >&2
cat $out/server.log >&2
exit 1
