#!/bin/bash
# Unpacks each AAR that maven-dependency-plugin copied to target/aar, puts its classes.jar (and libs/*.jar)
# into target/classes, then runs aapt once: R.java for the app and every library package,
# plus the binary resources apk (target/app.ap_) that Robolectric loads.
set -euo pipefail
T=target; R=$T/generated-sources/r
mkdir -p "$T/classes" "$T/aars" "$R"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then  # aapt2-only syntax -> aapt1: <id name=".."/> shorthand; drop API 31 android:lStar
    find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$R" -F "$T/app.ap_"
