#!/bin/sh
# Builds stubs/yulong/yulong.c, the stand-in for the vendor library "yulong", for the machine it
# runs on (x86_64 or aarch64): sh stubs/yulong/build.sh OUTDIR gives OUTDIR/libyulong.so.
# jni.h is taken from the JDK of the javac on the PATH.
set -e
out=${1:?usage: sh build.sh OUTDIR}
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
echo "building libyulong.so for $(uname -m)"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
	-o "$out/libyulong.so" "$(dirname "$0")/yulong.c"
