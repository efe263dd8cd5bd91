#!/bin/bash
# Builds the applet and starts it in the page stand-in (stubs/web_page.java), with the stand-ins for
# the recognition server (stubs/reco_server.java), the web server and TTS service
# (stubs/web_server.java) and the sound card (stubs/asound.conf). Their files are in target/run.
# Arguments: a raw 16 kHz 16-bit mono file for the microphone (else espeak-ng and sox make one that
# says "enciende la luz"), then more of the applet's <param>s as name=value.
# Type the page's script on standard input.
[ -f "$1" ] && mic=$(realpath "$1") && shift
cd "$(dirname "$0")" && mvn -q -B compile || exit 1
mkdir -p target/run && cp stubs/*.jsgf target/run && cd target/run || exit 1
if [ -n "$mic" ]; then cp "$mic" mic.raw
else espeak-ng -v es -w mic.wav "enciende la luz" && sox mic.wav -r 16000 -b 16 -c 1 -e signed-integer -L -t raw mic.raw pad 0.5 2
fi
java="java --limit-modules java.se,jdk.httpserver -cp ../classes"
$java web_server 8081 . &
$java reco_server 8082 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:../../stubs/asound.conf $java web_page host=localhost port=8082 \
    sinte_service=http://localhost:8081/sinte sinte_speaker=es "$@"
