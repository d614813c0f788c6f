#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into <target>/aars/{main,test}, puts their classes.jar and libs/*.jar on the class paths
# (target/classes; target/test-libs, which surefire adds to the tests' class path), then links the app's resources before theirs with
# Debian's aapt: R for the app, the charge module and each AAR package, and the resource APK
# that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
# Usage: aars.sh <target dir> <framework-res.apk> <output apk>
set -euo pipefail
target=$1 framework=$2 apk=$3
res=() packages=com.android.module.charge
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-libs
  mkdir -p "$classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$classes" && jar xf "$jar"); fi
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$apk"
