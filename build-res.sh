#!/bin/sh
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar-files, links
# their resources and the app's with Debian's aapt into R.java and target/resources.ap_, and puts
# their classes on the class path (target/classes).
set -e
T=$(pwd)/target
rm -rf "$T/aars" && mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes"
RES="" PKGS="" ASSETS=""
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] && perl -pi -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g' "$v"
    done
    for l in "$d"/res/layout*/*.xml; do
      [ -f "$l" ] && perl -pi -e 's#"\@id/#"\@+id/#g' "$l"
    done
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
  [ -d "$d/assets" ] && ASSETS="-A $d/assets"
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "${PKGS#:}" -F "$T/resources.ap_" $ASSETS
