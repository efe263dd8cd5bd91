#!/bin/bash
# Builds the applet and starts it in the page stand-in (stubs/web_page.java).
# Arguments: more of the applet's <param>s as name=value. Type the page's script on standard input.
cd "$(dirname "$0")" && mvn -q -B compile || exit 1
exec java --limit-modules java.se,jdk.httpserver -cp target/classes web_page "$@"
