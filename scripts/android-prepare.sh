#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the unpacked AARs on the class path,
# makes R with Debian's aapt and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
AARS=$T/aars
GEN=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $GEN $AARS
for f in $T/aar-files/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
for d in $AARS/*/; do
  [ -f "$d/classes.jar" ] && { unzip -qqo "$d/classes.jar" -x "META-INF/*" -d $T/classes >/dev/null || [ $? = 11 ]; }
done
# Each AAR but the AndroidX ones gives its res and R package (AndroidX attributes clash with the support library's).
res_args=() pkgs=(com.facebook.accountkit com.lid.lib)
for d in $AARS/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  case "$pkg" in androidx.*) continue ;; esac
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $GEN -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.pelderen.familylocator
PROPS
