#!/bin/sh
# Starts the stand-in server in run/, with the plug-in and the stand-in plug-ins in run/plugins/.
# Build first (see README). NO_GSIT=1 leaves GSit's stand-in out.
set -e
cd "$(dirname "$0")/.."
mkdir -p run/plugins/SkinCreator
rm -f run/plugins/*.jar
cp target/SkinCreator-*.jar stubs/skinsrestorer/target/skinsrestorer-1.0.jar stubs/placeholderapi/target/placeholderapi-1.0.jar run/plugins/
[ -n "$NO_GSIT" ] || cp stubs/gsit/target/gsit-1.0.jar run/plugins/
# local.txt points the plug-in at the stand-in backend on this machine.
touch run/plugins/SkinCreator/local.txt
cd run
exec java -Dminetools.url=http://localhost:8081 -Dversions.url=http://localhost:8081/version.json \
    -jar ../stubs/server/target/server-1.0-all.jar
