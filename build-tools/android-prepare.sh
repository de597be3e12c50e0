#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin copied
#   main AARs (compile+runtime scope) -> target/aar/main/*.aar
#   test AARs (test scope only)       -> target/aar/test/*.aar
# It then:
#   1. unzips every AAR to target/aar/x/<name>/, rewrites aapt2-only '<id name=..>' into '<item type="id" ..>'
#   2. unzips each main AAR's classes.jar (+ libs/*.jar) into target/classes and each test AAR's into
#      target/test-classes, so javac, kotlinc and surefire see them (Maven never puts an AAR on a class path)
#   3. builds android-ext.apk (the API 30-35 android:attr ids that the API-29 framework-res lacks)
#   4. runs Debian's aapt over app res + all AAR res -> target/android/resources.ap_ and R.java for the
#      app package and every library package that has symbols (--extra-packages)
#   5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Usage: android-prepare.sh <basedir> <app package> [<build dir>]
set -euo pipefail
BASE=$(cd "$1" && pwd); PKG=$2
T=${3:-$BASE/target}; X=$T/aar/x; OUT=$T/android; GEN=$T/generated-sources/aapt
CLASSES=$T/classes; TCLASSES=$T/test-classes
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$X" "$OUT" "$GEN"; mkdir -p "$X" "$OUT/assets" "$GEN" "$CLASSES" "$TCLASSES"

# unzip a jar's classes into a class dir; META-INF/services files are appended, not overwritten
add_jar() { # jar destdir
  unzip -qo "$1" -x 'META-INF/MANIFEST.MF' 'META-INF/services/*' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
    'module-info.class' 'META-INF/versions/*' -d "$2" 2>/dev/null || true
  for s in $(unzip -Z1 "$1" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
    mkdir -p "$2/$(dirname "$s")"; unzip -p "$1" "$s" >> "$2/$s"; echo >> "$2/$s"
  done
}

RES_ARGS=(); PKGS=()
extract() { # aar classdir collect-res(yes/no)
  local aar=$1 cdir=$2 d; d=$X/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && add_jar "$d/classes.jar" "$cdir"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && add_jar "$j" "$cdir"; done
  [ "$3" = yes ] || return 0
  if [ -d "$d/res" ]; then
    # aapt (v1) does not know the aapt2 shorthand <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
  # a library needs its own R class if its R.txt lists symbols (or it has res but no R.txt)
  if [ -s "$d/R.txt" ] || { [ ! -f "$d/R.txt" ] && [ -d "$d/res" ]; }; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
shopt -s nullglob
for a in "$T"/aar/main/*.aar; do extract "$a" "$CLASSES" yes; done
for a in "$T"/aar/test/*.aar; do extract "$a" "$TCLASSES" no; done

# manifest placeholders (no manifest merger here): ${applicationId} / ${packageName}
sed -e "s/\${applicationId}/$PKG/g" -e "s/\${packageName}/$PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$OUT/AndroidManifest.xml"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/assets/"

# framework extension: public attrs added after API 29 (android:lStar etc.), with their real ids
"$AAPT" package -f -x -M "$BASE/build-tools/android-ext/AndroidManifest.xml" -S "$BASE/build-tools/android-ext/res" \
  -F "$OUT/android-ext.apk"

EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v "^$PKG\$" | sort -u | paste -sd: -)
# app res first (wins over libraries), then AAR res (as overlays)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -I "$FW" -I "$OUT/android-ext.apk" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_" 2> >(grep -v 'ResourceType W' >&2)
# assets are added by jar, not aapt -A: aapt (v1) refuses non-ASCII names ("Invalid filename"), and jar sets the
# UTF-8 name flag that Robolectric's zip reader needs to find them
[ -n "$(ls -A "$OUT/assets")" ] && (cd "$OUT" && jar -u -M -f resources.ap_ assets)

mkdir -p "$TCLASSES/com/android/tools"
cat > "$TCLASSES/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOP
echo "android-prepare: $(ls "$T"/aar/main/*.aar | wc -l) main AARs, $(ls "$T"/aar/test/*.aar 2>/dev/null | wc -l) test AARs, R for: $PKG${EXTRA:+:$EXTRA}"
