#!/bin/sh
# Unpacks the AAR and apklib dependencies, puts their classes on the class path, and makes R and
# the resource package with Debian's aapt (run by Maven in generate-sources).
set -e
T=target
mkdir -p $T/unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES="-S src/main/res"
PKGS=""
for a in $T/aars/main/*.aar $T/aars/main/*.apklib $T/aars/test/*.aar; do
    n=$(basename "${a%.*}")
    d=$T/unpacked/$n
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    case "$a" in
        */test/*) [ -f $T/aars/main/$n.aar ] || unzip -qo "$d/classes.jar" -d $T/test-classes; continue ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        # aapt v1 knows no <id name=.../> short form
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.brivavan.serve\n' \
    "$B/src/main/AndroidManifest.xml" "$B/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
