#!/bin/bash
# What Gradle's Android plugin would do, for Maven (run at generate-sources, $1 = target dir):
# unpack the AARs maven-dependency-plugin copied to target/aar-{main,test}, put their jars' classes into
# target/{classes,test-classes}, patch their res for aapt v1, link app + AAR res against framework-res
# (-> one R.java per package + target/resources.ap_) and point Robolectric at the result.
set -euo pipefail
T=$1; rm -rf "$T/aars"; res=(); pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T"/aar-$kind/*.aar; do
    d=$T/aars/$kind/$(basename "$aar" .aar); mkdir -p "$d" "$out"; unzip -q "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -e "$j" ] || unzip -qo "$j" -d "$out"; done
    [ $kind = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
  done
done
# aapt v1 rejects three things AAR res contain: <id name="x"/> tags, a format= on a re-declared
# android: attr (both in values*), and forward "@id/x" references (in layouts etc.)
find "$T"/aars/main/*/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$T"/aars/main/*/res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -A src/main/assets -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
