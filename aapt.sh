#!/bin/bash
# Maven's Android step: unpacks the aars that the dependency plugin copied, makes R and the resource
# apk with Debian's aapt, puts the aars' classes on the class paths, writes the app's BuildConfig
# and tells Robolectric where the apk, manifest and assets are. Usage: aapt.sh <target dir> <framework-res.apk>
set -e
target=$1
base=$(cd "$target/.." && pwd)
cd "$target"
rm -rf aar generated-sources/r classes/META-INF/services test-classes/META-INF/services
mkdir -p aar generated-sources/r classes test-classes/com/android/tools
res=()
for a in aars/main/*.aar aars/test/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    case $a in aars/test/*) out=test-classes ;; *) out=classes ;; esac
    unzip -qo "$d/classes.jar" '*.class' -d $out
    # service lists that several aars name (ACRA's plug-ins) are joined, not overwritten
    for s in $(unzip -Z1 "$d/classes.jar" 'META-INF/services/*' 2>/dev/null); do
        mkdir -p "$out/META-INF/services"
        unzip -p "$d/classes.jar" "$s" >> "$out/$s"
    done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/stubs/assets" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.mediacompat \
    -J generated-sources/r -F resources.ap_
# the app's BuildConfig, as Android's build makes it from the manifest (ACRA reports its fields)
code=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")
name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")
cat > generated-sources/r/com/ixveto/socksiptunnel/BuildConfig.java <<EOF
package com.ixveto.socksiptunnel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixveto.socksiptunnel";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = $code;
    public static final String VERSION_NAME = "$name";
}
EOF
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/stubs/assets
android_custom_package=com.ixveto.socksiptunnel
EOF
