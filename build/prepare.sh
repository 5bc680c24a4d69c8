#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support-library AARs' classes, the pull-to-refresh apklib,
# runs Debian's aapt over every res folder to make R and the resource table, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-classes $T/test-classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=(com.zentevio.mobile.crm com.zentevio.mobile.report com.zentevio.mobile.calendar com.zentevio.mobile.epms
      com.zentevio.mobile.bpm com.zentevio.mobile.attendance com.zentevio.mobile.library.base it.sephiroth.demo.slider)
for p in 003_zentevio 002_zentevio 001_com 004_zentevio 005_mobile 006_mobile 007_attendance; do
  [ -d $p/src/main/res ] && RES+=(-S $p/src/main/res)
done
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-res/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    case "$n" in
      androidx.test.*) out=$T/test-classes ;;
      *) out=$T/aar-classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $T/aar-classes && cp -r $T/aar-classes/. $T/classes/
if [ ! -d $T/pulltorefresh ]; then
  unzip -q -o $T/aar/com.github.chrisbanes.pulltorefresh.library-*.apklib -d $T/pulltorefresh
  # The app reads the proxy's loading layouts (getLoadingLayoutViews), an accessor that 2.1.1 lacks: add it.
  sed -i 's|^\tpublic void addLayout(LoadingLayout layout) {|\tpublic java.util.Set<LoadingLayout> getLoadingLayoutViews() {\n\t\treturn mLoadingLayouts;\n\t}\n\n&|' \
    $T/pulltorefresh/src/com/handmark/pulltorefresh/library/LoadingLayoutProxy.java
fi
RES+=(-S $T/pulltorefresh/res)
PKGS+=(com.handmark.pulltorefresh.library)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
A=""; [ -d 003_zentevio/src/main/assets ] && A="-A 003_zentevio/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r \
  -M 003_zentevio/src/main/AndroidManifest.xml "${RES[@]}" $A \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages "$EXTRA"
find $T/generated-sources/r -name Manifest.java -delete  # the project writes its own Manifest class
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/003_zentevio/src/main/AndroidManifest.xml
android_custom_package=com.zentevio.mobile
P
