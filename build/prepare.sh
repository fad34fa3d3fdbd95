#!/usr/bin/env bash
# Build step run by Maven (generate-sources): what the Android Gradle plugin would do.
# Unpacks the AARs, links the resources with aapt v1 into a resource apk and the AndroidX
# R classes, checks that aapt gives the committed R.java's ids, writes Robolectric's
# test_config.properties and the copy of src/main/java that kapt reads.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-classes $T/test-aar-classes $T/generated-sources/aapt $T/kapt-src
mkdir -p $T/aar $T/aar-classes $T/test-aar-classes $T/generated-sources/aapt $T/robolectric-config/com/android/tools $T/classes
res=() pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -q -o "$a" -d "$d"
  out=$T/aar-classes
  case "$n" in androidx.test.*) out=$T/test-aar-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  rm -rf "$out/META-INF"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/aapt -F $T/resources.ap_
# The committed R.java is the one compiled: aapt's copy must give the same ids, then goes.
made=$T/generated-sources/aapt/com/zenrovel/agillegarcon/R.java
ids() { awk '/class [a-z_]+ /{for(i=1;i<=NF;i++) if($i=="class") c=$(i+1)}
  /static.* int [A-Za-z_0-9]+ *= *0x/{gsub(/[;=]/," "); print c"."$(NF-1)" "$NF}' "$1" | sort; }
bad=$(join <(ids $made) <(ids src/main/java/com/zenrovel/agillegarcon/R.java) | awk '$2!=$3')
if [ -n "$bad" ]; then echo "aapt ids differ from R.java: $bad" >&2; exit 1; fi
rm "$made"
cat > $T/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenrovel.agillegarcon
PROPS
cp -r $T/aar-classes/. $T/classes/
cp -r src/main/java $T/kapt-src
find $T/kapt-src -name '*_Impl.java' -delete
