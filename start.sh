#!/bin/bash
# Builds the applet and starts it in the page stand-in (stubs/web_page.java), with the stand-ins for
# the web server and TTS service (stubs/web_server.java) and the sound card (stubs/asound.conf).
# Their files are in target/run. Arguments: more of the applet's <param>s as name=value.
# Type the page's script on standard input.
cd "$(dirname "$0")" && mvn -q -B compile || exit 1
mkdir -p target/run && cd target/run || exit 1
java="java --limit-modules java.se,jdk.httpserver -cp ../classes"
$java web_server 8081 . &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
touch mic.raw
ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:../../stubs/asound.conf $java web_page \
    sinte_service=http://localhost:8081/sinte sinte_speaker=es "$@"
