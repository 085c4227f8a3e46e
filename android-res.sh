#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes beside ours, and links all resources with aapt.
set -euo pipefail
t=target
rm -rf $t/aar; mkdir -p $t/aar $t/aar-classes $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  # kotlinc finds a library's top-level functions (Koin's DSL) through its .kotlin_module file.
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # aapt 1 refuses a library attr that restates an android: attr's format (aapt 2 accepts it).
  [ -d "$d/res/values" ] && sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d"/res/values/*.xml
  if [ -d "$d/res" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res[@]}" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ixdemex.mobiscore
P
