#!/bin/bash
# Build step (pom.xml, generate-sources): the AARs' classes onto the class path, R and the binary resources
# from src/main/res and the AARs' res with Debian's aapt2, and Robolectric's test_config.properties.
# Usage: resources.sh <build dir>
set -euo pipefail
OUT=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages the code imports that are this app's own resources (shared/GUIDE.md); never com.classic.common
LIBRARY_R=com.tencent.qcloud.tuicore:com.tencent.qcloud.tuikit.tuichat:com.tencent.qcloud.tuikit.tuisearch:com.just.agentweb:com.xiao.nicevideoplayer:com.telriro.commonlib:com.mobile.auth:cn.sharesdk.onekeyshare:com.lzy.imagepicker

unpack_classes() { # <aar dir> <target dir>
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

mkdir -p "$OUT/classes" "$OUT/test-aar-classes" "$OUT/res-flat" "$OUT/generated-sources/r"
for kind in aar test-aar; do # the AARs copied by maven-dependency-plugin, unpacked once
  for file in "$OUT/$kind-files"/*.aar; do
    [ -f "$file" ] || continue
    dir="$OUT/$kind/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
  done
done
overlays=()
packages=$LIBRARY_R
for aar in "$OUT"/aar/*/; do
  name=$(basename "$aar")
  [ -f "$OUT/res-flat/$name.done" ] || { unpack_classes "$aar" "$OUT/classes"; }
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    [ -f "$OUT/res-flat/$name.zip" ] || aapt2 compile --dir "$aar/res" -o "$OUT/res-flat/$name.zip"
    overlays+=(-R "$OUT/res-flat/$name.zip")
  fi
  touch "$OUT/res-flat/$name.done"
  package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages=$packages:$package
done
for aar in "$OUT"/test-aar/*/; do
  [ -d "$aar" ] && unpack_classes "$aar" "$OUT/test-aar-classes"
done

rm -f "$OUT/res-flat/app.zip"
aapt2 compile --dir "$ROOT/src/main/res" -o "$OUT/res-flat/app.zip"
rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r"
aapt2 link -I "$FRAMEWORK" --manifest "$ROOT/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${overlays[@]}" -R "$OUT/res-flat/app.zip" \
  --java "$OUT/generated-sources/r" --extra-packages "$packages" -o "$OUT/resources.ap_"

# R is compiled here, so that Kotlin and javac both see it as classes (a source root of R packages such as
# androidx.core hides those packages' nested library classes from the Kotlin compiler)
find "$OUT/generated-sources/r" -name '*.java' > "$OUT/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$OUT/classes" @"$OUT/r-sources.txt"

mkdir -p "$OUT/test-classes/com/android/tools" "$ROOT/src/main/assets"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.melnelix.z92waiyu
PROPS
