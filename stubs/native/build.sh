#!/bin/bash
# Builds stub.c (stand-in for the engine's native libraries) into OUTDIR/lib<name>.so for every
# library name the Java code loads, as links to one libstub.so so that all names share one
# updater state. Usage: build.sh OUTDIR
set -e
out=${1:?usage: build.sh OUTDIR}
dir=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$out/libstub.so" "$dir/stub.c"
for name in autoupdater gnustl_shared compress curl openal script iconv ogg vorbis vorbisfile speex mqdb CrashHandler; do
	ln -sf libstub.so "$out/lib$name.so"
done
