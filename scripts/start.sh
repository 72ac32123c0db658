#!/usr/bin/env bash
# Starts the app under Robolectric (the Android host here) with the stand-in server up: launches
# MainFragmentActivity as the launcher does, creates the service it starts, lets the first sync
# finish, prints the texts on the screen and writes the window to target/screen.png.
cd "$(dirname "$0")/.."
bash stubs/server/with-server.sh mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
	| grep -v 'Matching wrappers\|^\[Robolectric\] WARN'
exit "${PIPESTATUS[0]}"
