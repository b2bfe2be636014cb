#!/usr/bin/env bash
# Builds the native stand-ins (libRealCodeScan.so, libGS1Checker.so) into the folder given.
# libGS1Checker.so links to libRealCodeScan.so (found beside it by rpath $ORIGIN), whose last
# encoder data and AI table it reads.
set -e
out="$1"
src="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
cflags=(-fPIC -shared -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
gcc "${cflags[@]}" -Wl,-soname,libRealCodeScan.so -o "$out/libRealCodeScan.so" "$src/RealCodeScan.c"
gcc "${cflags[@]}" -o "$out/libGS1Checker.so" "$src/GS1Checker.c" -L"$out" -lRealCodeScan -Wl,-rpath,'$ORIGIN'
