#!/usr/bin/env bash
# Called by the pom (generate-sources): fetches the AndroidX closure into target/aars, unpacks its AARs
# and jars into target/classes, makes R with Debian's aapt (v1) and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aars; C=$T/classes; R=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$C" "$R" "$T/assets"
# AndroidX POMs name their AARs without a type, so Maven's transitive resolution breaks: the closure is
# fetched as it is. A line: group, version, artifacts (an AAR unless marked @jar).
LIBS="androidx.activity 1.9.3 activity activity-compose
androidx.annotation 1.9.1 annotation@jar annotation-jvm@jar
androidx.annotation 1.4.1 annotation-experimental
androidx.arch.core 2.2.0 core-common@jar core-runtime
androidx.autofill 1.0.0 autofill
androidx.collection 1.5.0 collection@jar collection-jvm@jar collection-ktx@jar
androidx.compose.animation 1.8.2 animation-android animation-core-android
androidx.compose.foundation 1.8.2 foundation-android foundation-layout-android
androidx.compose.material 1.7.8 material-icons-core-android
androidx.compose.material 1.8.2 material-ripple-android
androidx.compose.material3 1.3.2 material3-android
androidx.compose.runtime 1.8.2 runtime-android runtime-saveable-android
androidx.compose.ui 1.8.2 ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android
androidx.concurrent 1.1.0 concurrent-futures@jar
androidx.core 1.13.1 core core-ktx
androidx.customview 1.0.0 customview-poolingcontainer
androidx.emoji2 1.4.0 emoji2
androidx.graphics 1.0.1 graphics-path
androidx.interpolator 1.0.0 interpolator
androidx.lifecycle 2.8.7 lifecycle-common@jar lifecycle-common-java8@jar lifecycle-common-jvm@jar lifecycle-livedata-core lifecycle-process lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-viewmodel-android lifecycle-viewmodel-savedstate
androidx.profileinstaller 1.4.0 profileinstaller
androidx.savedstate 1.2.1 savedstate savedstate-ktx
androidx.startup 1.1.1 startup-runtime
androidx.test 1.8.0 monitor
androidx.tracing 1.0.0 tracing
androidx.versionedparcelable 1.1.1 versionedparcelable
com.google.guava 1.0 listenablefuture@jar
org.jetbrains 23.0.0 annotations@jar
org.jetbrains.kotlinx 0.17.0 atomicfu-jvm@jar
org.jspecify 1.0.0 jspecify@jar"
if [ ! -f $A/.fetched ]; then
  items=$(while read -r g v arts; do for a in $arts; do t=aar; [ "${a%@jar}" != "$a" ] && { a=${a%@jar}; t=jar; }
    echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type></artifactItem>"
  done; done <<< "$LIBS")
  cat > $T/libs.xml <<P
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>aars</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
P
  mvn -B -q -f $T/libs.xml dependency:copy && touch $A/.fetched
fi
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
