#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs and jars that target/aars holds into
# target/classes, makes R with Debian's aapt (v1) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aars; C=$T/classes; R=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$C" "$R" "$T/assets"
for f in "$A"/*.aar "$A"/*.jar; do
  d="$A/$(basename "$f").d"
  [ -d "$d" ] && continue
  case "$f" in *.jar) (cd "$C" && jar xf "../../$f"); mkdir -p "$d"; continue ;; esac
  mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$f")")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$C" && jar xf "../../$j"); done
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
done
rm -f "$C"/META-INF/*.SF "$C"/META-INF/*.RSA
# API 29's framework lacks android:attr/lStar, which androidx.core uses: a resource-only package adds it.
L=$T/lstar
if [ ! -f $L.apk ]; then
  mkdir -p $L/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/res/values/values.xml
  aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -I $FRAMEWORK -F $L.apk >/dev/null
fi
res=(); pkgs=()
for d in "$A"/*.aar.d; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -I $L.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$R" -F $T/resources.ap_ \
  >$T/aapt.log 2>&1 || { cat $T/aapt.log; exit 1; }
javac -nowarn -d "$C" $(find "$R" -name R.java)
mkdir -p "$C/com/android/tools"
cat > "$C/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.ts_onelapphone
P
