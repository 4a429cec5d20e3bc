#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build folder as $1. Unpacks the AARs that
# copy-dependencies put under $1/aar/{main,test}, puts their classes on the main and test class
# paths, makes R and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
packages=
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in $(find "$target/aar/$scope" -name '*.aar' | sort); do
        relative=${aar#"$target/aar/$scope/"}
        # test scope holds the main AARs too: those are on the class path already
        [ "$scope" = test ] && [ -f "$target/aar/main/$relative" ] && continue
        dir=${aar%.aar}
        [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
        [ "$scope" = main ] || continue
        packages=${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # aapt1 rejects the androidx attrs as already defined; their R still comes from --extra-packages
        case "$relative" in androidx/*) ;; *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;; esac
    done
done
aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -S src/main/res "${res[@]}" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=red.green.tech.brazilianmusic
PROPERTIES
