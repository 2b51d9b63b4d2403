#!/usr/bin/env bash
# Builds the project's native libraries for this machine (Arm or x86) into the directory $1:
#   libImsession.so  (src/main/jni/*.c: ImSession, AccountApi, ServerApi, DictionariesApi natives)
#   libns.so         (src/main/jni/ns.cc: NS natives over Debian's libwebrtc-audio-processing)
# A library is rebuilt only when one of its sources is newer than it.
set -euo pipefail
out="${1:?usage: native.sh <output dir>}"
src="$(cd "$(dirname "$0")/.." && pwd)/src/main/jni"
mkdir -p "$out"

if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
jni=(-I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")

stale() { # target sources...
  local t="$1"; shift
  [ -f "$t" ] || return 0
  local s; for s in "$@"; do [ "$s" -nt "$t" ] && return 0; done
  return 1
}

ims_src=("$src"/*.c)
if stale "$out/libImsession.so" "${ims_src[@]}" "$src"/*.h "$0"; then
  gcc -shared -fPIC -O2 -Wall -fvisibility=hidden -std=gnu99 "${jni[@]}" -o "$out/libImsession.so" "${ims_src[@]}" -lpthread
fi

if stale "$out/libns.so" "$src/ns.cc" "$0"; then
  g++ -shared -fPIC -O2 -Wall -fvisibility=hidden "${jni[@]}" \
    -I/usr/include/webrtc_audio_processing -DWEBRTC_POSIX -DWEBRTC_AUDIO_PROCESSING_ONLY_BUILD \
    -o "$out/libns.so" "$src/ns.cc" -lwebrtc_audio_processing -lpthread
fi
