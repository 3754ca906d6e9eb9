#!/usr/bin/env bash
# Makes the R classes and the resource package (target/resources.ap_) with Debian's aapt from the
# app's res/ and the AARs' res/, unpacks the AARs' classes into target/classes (on the class path of
# the compiler and the tests), and writes the test_config.properties through which Robolectric finds
# the manifest and the resources.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
aar=$top/target/aar
gen=$top/target/generated-sources/r
rm -rf "$aar/x" "$gen"
mkdir -p "$aar/x" "$top/target/classes" "$gen" "$top/target/generated-test-resources/com/android/tools"
unzip -qo "$aar"/test/*.aar classes.jar -d "$aar/test"
res=(-S "$top/src/main/res")
pkgs=()
for f in "$aar"/*.aar; do
    d=$aar/x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && (cd "$top/target/classes" && unzip -qo "$d/classes.jar")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
        # aapt takes an id only in its <item type="id"> form
        sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml 2>/dev/null || true
        res+=(-S "$d/res")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$top/target/resources.ap_" \
    --extra-packages "$extra"
cat > "$top/target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.cynorex.duplicatecontact.contactmerger
PROPS
