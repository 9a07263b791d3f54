#!/bin/bash
# Builds the stand-in native libraries: each stubs/native/<name>.c becomes
# OUTDIR/lib<name>.so. Usage: bash stubs/native/build.sh OUTDIR
set -e

if [ $# -ne 1 ]; then
    echo "usage: $0 OUTDIR" >&2
    exit 2
fi

SRC="$(cd "$(dirname "$0")" && pwd)"
OUT="$1"
mkdir -p "$OUT"

build() {
    local name="$1"
    shift
    gcc -shared -fPIC -O2 -Wall -o "$OUT/lib$name.so" "$SRC/$name.c" "$@"
}

build kyAGC -lm
build kyAiNS1 -lspeexdsp
build kyBAM -lm
build kyCNS1 -lspeexdsp
build kyDNN1
build kyDSP1 -lspeexdsp
build kyEncMP3 -lmp3lame
build kyExciter -lm
build kyRNN1 -lspeexdsp -lm
build kyReverb -lm
