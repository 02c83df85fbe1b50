#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied
# to target/aars, puts their classes on the main or test class path, and has aapt make R (for the
# app, com.gjj.xa and each library package) and target/resources.ap_ for Robolectric.
set -e
FRAMEWORK=$1
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res_args=(-S src/main/res)
pkgs=com.gjj.xa
for kind in main test; do
    out=$T/classes
    [ $kind = test ] && out=$T/test-classes
    for aar in $T/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aar/$(basename "$aar" .aar)
        if [ ! -f "$d/.done" ]; then
            rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
            for jar in "$d"/classes.jar "$d"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
            done
            touch "$d/.done"
        fi
        if [ $kind = main ]; then
            [ -d "$d/res" ] && res_args+=(-S "$d/res")
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res_args[@]}" --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
# The app keeps its own Manifest.java (the permission names) in its sources.
rm -f $T/generated-sources/r/com/lormevio/funds/Manifest.java
