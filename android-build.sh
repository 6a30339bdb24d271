#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# makes R and the resource apk with Debian's aapt in one call, so ids agree, and writes the
# config from which Robolectric reads the manifest and that apk.
set -euo pipefail
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
res=()
while IFS= read -r aar; do
  d=$T/aar/${aar#$T/aars/}
  d=${d%.aar}
  mkdir -p "$d"
  unzip -oq "$aar" -d "$d"
  # androidx.test comes with Robolectric and belongs on the test class path only.
  case "$aar" in */aars/androidx/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -oq "$jar" -d "$out" -x 'META-INF/*'
  done
  [ -d "$d/res/values" ] && res+=(-S "$d/res")
done < <(find "$T/aars" -name '*.aar' | sort)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:android.support.compat:android.support.transition:de.hdodenhof.circleimageview:com.viewpagerindicator:cn.jzvd \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.NorlaVo.Electronics
PROPS
