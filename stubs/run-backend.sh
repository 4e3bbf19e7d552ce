#!/bin/sh
# Starts the stand-in backend: STOMP on ws://localhost:8080/ws/server, profiles and versions on :8081.
cd "$(dirname "$0")/.."
exec java -jar stubs/backend/target/backend-1.0-all.jar
