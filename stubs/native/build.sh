#!/bin/sh
# Builds the stand-in native libraries of the liveness SDK (libyljzface.so, libfinauthlivenessv5.so)
# for the machine it runs on, with gcc and the JDK's JNI headers, into the folder given.
# Usage: stubs/native/build.sh <outdir>
set -e
out="${1:?usage: build.sh <outdir>}"
here="$(cd "$(dirname "$0")" && pwd)"
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
mkdir -p "$out"
for lib in yljzface finauthlivenessv5; do
    gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$out/lib$lib.so" "$here/$lib.c"
done
