#!/usr/bin/env bash
# Run by Maven (pom.xml, exec-maven-plugin) after maven-dependency-plugin copied the AARs.
# main: unpacks the app's AARs, puts their classes into target/classes, and runs Debian's aapt
#       over the app's and the AARs' resources: R classes into target/generated-sources/r, and
#       the packaged resources and assets into target/app.ap_ (read by Robolectric).
# test: puts the classes of the test AARs (androidx.test) into target/test-classes.
set -euo pipefail
kind=$1
cd "$(dirname "$0")/.."
if [ "$kind" = main ]; then classes=target/classes; else classes=target/test-classes; fi
mkdir -p "$classes"
res=()
packages=()
for aar in target/aars/"$kind"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
[ "$kind" = main ] || exit 0
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
