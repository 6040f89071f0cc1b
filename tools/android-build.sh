#!/bin/sh
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so this unpacks the
# classes of each AAR into target/classes (target/test-classes for test-only ones), has Debian's
# aapt make R and a resources apk from the app's res together with the AARs' res, and tells
# Robolectric where that apk, the manifest and the assets are.
set -e
out=target
work=$out/android
rm -rf $work
mkdir -p $work $out/generated-sources/r $out/classes $out/test-classes/com/android/tools
overlays=""
packages=""
for aar in $(tr ':' ' ' < $out/aars-all.txt); do
    dir=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=$out/test-classes
    grep -q "$aar" $out/aars-main.txt && classes=$out/classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
    if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
        overlays="$overlays -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $overlays -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $work/resources.apk
cat > $out/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$work/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.landeto.colorswitch
END
