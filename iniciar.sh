#!/usr/bin/env bash
# The start: the back end's stand-in on this machine, then the app's launcher under Robolectric
# (start/java/.../IniciarApp.java), which prints the main screen's texts and saves target/tela-principal.png.
set -euo pipefail
cd "$(dirname "$0")"
PORTA="${PORTA:-8089}"
python3 stubs/server/servidor.py --porta "$PORTA" &
SERVIDOR=$!
trap 'kill $SERVIDOR' EXIT
mvn -q -B -Piniciar test -Dtest=IniciarApp -Dservidor="http://localhost:$PORTA/" "$@"
