#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources: unpacks the AndroidX AARs onto the
# class paths and packages src/main/res with the AARs' res through Debian's aapt into the resource
# APK that Robolectric loads, with the libraries' R classes. The app's R.java stays hand-written.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
export LC_ALL=C
rm -rf "$T/aar-x" "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=() pkgs=()
for aar in "$T"/aar-all/*.aar; do
  name=$(basename "$aar" .aar) d=$T/aar-x/$name
  unzip -qo "$aar" -d "$d"
  # Test-only AARs go to the test class path.
  out=$T/classes; [ -f "$T/aar/$name.aar" ] || out=$T/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows neither aapt2's <id name="x"/> shorthand nor android:lStar (API 31).
    cp -r "$d/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$T/aar-res/$name")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -m -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/pace-res.apk"

# The hand-written app.pace.R must hold the ids aapt gave.
gen=$T/generated-sources/r/app/pace/R.java
while read -r name value; do
  grep -q "int $name=0x$(printf '%08x' "$value");" "$gen" || { echo "R.java: $name is not $value" >&2; exit 1; }
done < <(sed -n 's/.*int \([A-Za-z_]*\) = \([0-9]*\);/\1 \2/p' src/main/java/app/pace/R.java)
rm "$gen"

# ColorStateListInflaterCompat reads android:lStar's index: alias it to lStar's.
sed -i -E 's/(int ColorStateListItem_lStar ?= ?([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/' \
  "$T/generated-sources/r/androidx/core/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/pace-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.pace
PROPS
