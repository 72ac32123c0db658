#!/usr/bin/env bash
# Builds the app and runs every test, with the stand-in server up for the run.
cd "$(dirname "$0")/.."
exec bash stubs/server/with-server.sh mvn -B test "$@"
