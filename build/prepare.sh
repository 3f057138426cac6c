#!/bin/sh
# What Maven can't do for an Android app: puts the classes of each AAR in target/aar on the class
# path (uCrop's rewritten from the old support library to AndroidX), then makes R and the resource
# apk with aapt. $1: the ASM jars, ':'-joined, for build/Jetify.java.
set -e
res="" pkgs=""
for aar in target/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    case "$d" in
    *ucrop*)
        java -cp "$1" build/Jetify.java "$d/classes.jar" target/classes
        sed -i 's/android\.support\.v7\.widget\.Toolbar/androidx.appcompat.widget.Toolbar/g' "$d"/res/layout/*.xml;;
    *)
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
        done;;
    esac
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J target/generated-sources/r -F target/resources.ap_
