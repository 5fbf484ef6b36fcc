#!/usr/bin/env bash
# Compiles the Android resources with Debian's aapt (v1) and unpacks the AndroidX AARs for Maven.
# Called by the pom in generate-sources: bash build-android-res.sh <basedir>
set -euo pipefail
BASE="${1:-.}"
cd "$BASE"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK (apt-get install aapt android-framework-res)" >&2; exit 1; }

extract() { # zip dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

rm -rf $T/aars/main-x $T/aars/test-x $T/aapt $T/generated-sources/aapt
for scope in main test; do
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    extract "$(realpath "$aar")" "$T/aars/$scope-x/$(basename "$aar" .aar)"
  done
done

# aapt v1 reads <item type="id"> only.
grep -rl '<id name=' $T/aars/main-x/*/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'

# Framework attr added after API 29 (android:lStar, used by core): a one-attr "android" package.
STUB=$T/aapt/lstar-stub
mkdir -p $STUB/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $STUB/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $STUB/res/values/attrs.xml
aapt package -f -x -M $STUB/AndroidManifest.xml -S $STUB/res -F $STUB/lstar.apk

RES_ARGS=()
PKGS=()
for d in $T/aars/main-x/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

mkdir -p $T/generated-sources/aapt $T/aapt
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I $FRAMEWORK -I $STUB/lstar.apk --extra-packages "$EXTRA" \
  -J $T/generated-sources/aapt -F $T/aapt/resources.ap_ 2>&1 \
  | grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' || true
[ -f $T/aapt/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }

# The AAR classes go where javac and surefire find them.
mkdir -p $T/classes $T/test-classes
for d in $T/aars/main-x/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && extract "$(realpath "$j")" $T/classes; done
done
for d in $T/aars/test-x/*/; do
  [ -f "$d/classes.jar" ] && extract "$(realpath "$d/classes.jar")" $T/test-classes
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
