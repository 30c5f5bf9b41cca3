#!/usr/bin/env bash
# Compiles under a lock, so that parallel work on one tree runs one Maven build at a time.
cd "$(dirname "$0")/.." && exec flock /tmp/klap-build.lock mvn -o -q -B compile "$@" 2>&1 | grep -E 'ERROR|error:|symbol:' | grep -v '^\[ERROR\] *$' | head -${LINES_MAX:-200}
