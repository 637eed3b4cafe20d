#!/bin/sh
# Called by maven-antrun-plugin in generate-sources, after dependency:copy-dependencies put every
# AAR into $T/aar.  Explodes the AARs, unzips their classes.jar into target/classes and compiles
# app + library resources with Debian's aapt into R.java (app + library packages) and a resource
# apk that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
# Usage (from the project dir): sh android-res.sh <project.build.directory>
set -eu
T=$1
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/lstar/res/values"

# unzip is much faster than one JVM per archive, but is optional
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

# androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31, id 0x01010647) which the
# API 29 framework-res lacks. aapt accepts a second -I "android" package that defines just that id.
printf '<manifest package="android"/>\n' > "$T/lstar/AndroidManifest.xml"
printf '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>\n' \
  > "$T/lstar/res/values/public.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -F "$T/lstar/lstar.apk" >/dev/null

RES=""; PKGS=""
for f in "$T"/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"
  x "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$T/classes"; fi
  done
  # library with resources (an empty R.txt means "no resources")
  if [ -d "$d/res" ] && { [ -s "$d/R.txt" ] || [ ! -e "$d/R.txt" ]; }; then
    # aapt (v1) does not understand the <id name=".."/> shorthand that AGP writes into values.xml
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done

# App resources first (they win), libraries as overlays; one R.java per library package with the
# final merged ids (--extra-packages), plus the resource apk for Robolectric.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I "$FW" -I "$T/lstar/lstar.apk" \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }
