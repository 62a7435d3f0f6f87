#!/usr/bin/env bash
# Build steps Maven has no plugin for, called from pom.xml.
#   cordova   : the Cordova Android framework's Java source (cordova-android 9.1.0, plain Activity,
#               no androidx), fetched from npm into target/cordova; never committed.
#   resources : unpacks each AAR that Maven copied to target/aar-files, puts its classes.jar into target/classes, makes R for the app and
#               for every AAR with res/ with Debian's aapt, packs the resources apk and tells
#               Robolectric where it is (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target

case "$1" in
cordova)
    if [ ! -d "$target/cordova/package/framework/src" ]; then
        mkdir -p "$target/cordova"
        (cd "$target/cordova" && npm pack --silent cordova-android@9.1.0 >/dev/null && tar xzf cordova-android-9.1.0.tgz)
    fi
    ;;
resources)
    mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
    res_args=()
    packages=()
    for file in "$target"/aar-files/*.aar; do
        aar="$target/aars/$(basename "$file" .aar)"
        [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
        [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "../../$aar/classes.jar")
        if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
            res_args+=(-S "$aar/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
        fi
    done
    extra=$(IFS=:; echo "${packages[*]}")
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
        -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
        --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.apk"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=baid.gcba.com.loginbaid
PROPS
    ;;
esac
