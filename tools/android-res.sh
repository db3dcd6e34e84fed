#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: puts the unpacked AARs' classes where javac
# and the tests find them, and makes R (app and every AAR package) and the resource APK with aapt.
# Usage: tools/android-res.sh <target dir>
set -euo pipefail
target=$1
aars=$target/aar
gen=$target/generated-sources/r
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

res_args=() packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar) dir=$aars/$(basename "$aar" .aar)/
    [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
    case $name in
        androidx.test.monitor|androidx.tracing.tracing) ;;   # test-only AARs: surefire puts their classes.jar on the class path
        *) for jar in "$dir"classes.jar "$dir"libs/*.jar; do
               [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
           done ;;
    esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$fw" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.wellefen.backtc
PROPS
