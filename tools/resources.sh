#!/usr/bin/env bash
# Resource pipeline (run by the pom in process-resources, from the project root):
#   src/main/res -> <build.dir>/res-merged + values/public.xml and values/ids_gen.xml that pin every
#   resource to its id in R.java (tools/gen_public.py), packaged by Debian's aapt into <build.dir>/yuai.ap_,
#   every packaged id checked against R.java, and com/android/tools/test_config.properties written
#   for Robolectric. aapt's own R is not generated: the first commit's R.java stays the R class.
# Usage: bash tools/resources.sh <build.dir>
set -euo pipefail

[ $# -eq 1 ] || { echo "usage: $0 <build.dir>" >&2; exit 2; }
mkdir -p "$1"
OUT=$(cd "$1" && pwd)
ROOT=$(pwd)
R_JAVA=src/main/java/com/velnetix/yuai/R.java
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
ASSETS=src/main/assets
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APK=$OUT/yuai.ap_
CONFIG=$OUT/test-classes/com/android/tools/test_config.properties

command -v aapt >/dev/null || { echo "resources.sh: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "resources.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }
mkdir -p "$RES" "$ASSETS"

# Nothing changed since the last good package: keep it.
if [ -f "$APK" ] && [ -f "$CONFIG" ] && \
   [ -z "$(find "$RES" "$ASSETS" "$MANIFEST" "$R_JAVA" tools/resources.sh tools/gen_public.py -newer "$APK" -print -quit)" ]; then
  exit 0
fi
rm -f "$APK"

rm -rf "$OUT/res-merged"
cp -r "$RES" "$OUT/res-merged"
python3 tools/gen_public.py gen "$R_JAVA" "$OUT/res-merged"

aapt package -f -M "$MANIFEST" -S "$OUT/res-merged" -A "$ASSETS" -I "$FRAMEWORK" -F "$APK.tmp"
aapt dump resources "$APK.tmp" > "$OUT/yuai.ap_.dump"
python3 tools/gen_public.py check "$R_JAVA" "$OUT/yuai.ap_.dump"

mkdir -p "$(dirname "$CONFIG")"
cat > "$CONFIG" <<EOF
android_resource_apk=$APK
android_merged_manifest=$ROOT/$MANIFEST
android_merged_assets=$ROOT/$ASSETS
android_custom_package=com.velnetix.yuai
EOF
mv "$APK.tmp" "$APK"
