#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts their classes on the class path,
# makes R and the resource APK with aapt, and copies android-all without android.os.Build for the tests.
# Usage: android-resources.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=(pt.impresa.android.expresso.ocr)
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# AARs only the tests use (Robolectric's androidx.test) go on the test class path alone.
mkdir -p "$target/aar-test" "$target/test-aar-classes"
for aar in "$target"/aar-files-test/*.aar; do
  unzip -q -o "$aar" classes.jar -d "$target/aar-test/$(basename "$aar" .aar)"
  unzip -q -o "$target/aar-test/$(basename "$aar" .aar)/classes.jar" -d "$target/test-aar-classes"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app keeps its own Manifest class (the push permission's name) in src/main/java.
rm -f "$target/generated-sources/r/pt/impresa/android/reader/expresso/Manifest.java"
if [ ! -f "$target/android-all-nobuild.jar" ]; then
  cp "$target/android-all.jar" "$target/android-all-nobuild.tmp"
  zip -q -d "$target/android-all-nobuild.tmp" 'android/os/Build.class' 'android/os/Build$*'
  mv "$target/android-all-nobuild.tmp" "$target/android-all-nobuild.jar"
fi
