#!/usr/bin/env bash
# Build step of the kit (see ../shared/ANDROID-BUILD.md): one aapt call makes R for the kit, the
# core kit and every library package, and the resource APK; then writes the
# test_config.properties that Robolectric reads. The libraries' res comes from build/libs.
set -euo pipefail
T=$1
TOP=$(cd "$(dirname "$0")/.." && pwd)
LIBS=$TOP/build/libs/target
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
resdirs=()
for d in "$LIBS"/aar-res/*/; do resdirs+=(-S "$d"); done
packages=$(printf '%s\n' pt.talvenor.bravon.core.kit $(cat "$LIBS/aar-packages") | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$TOP/src/main/AndroidManifest.xml" -S "$TOP/src/main/res" \
  "${resdirs[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/bravon-kit.ap_" --extra-packages "$packages"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$TOP/src/main/AndroidManifest.xml
android_resource_apk=$T/bravon-kit.ap_
android_custom_package=pt.talvenor.bravon.kit
PROPS
