#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar, puts
# their classes on the class paths (androidx.test's on the test one), and runs Debian's aapt over
# src/main/res and the AARs' res/ to make R for the app and each AAR's package, and the resource
# package that Robolectric loads. Usage: aapt.sh <framework-res.apk> <R source dir>
set -eu
framework=$1 rdir=$2
mkdir -p target/classes target/test-classes "$rdir"
res=() packages=()
# The leftmost -S wins on a clash: the app's res first, then design, then appcompat, then the rest.
for aar in target/aar/com.android.support.design.aar target/aar/com.android.support.appcompat-v7.aar \
        $(ls target/aar/*.aar | grep -v -e support.design.aar -e support.appcompat-v7.aar); do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    classes=target/classes
    case $aar in */androidx.test*) classes=target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$OLDPWD/$jar")
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -J "$rdir" \
    -F target/resources.ap_ -S src/main/res "${res[@]}" --extra-packages "$extra"
