#!/usr/bin/env bash
# Run by the Maven build (generate-sources). Maven puts no AAR on a class path: each AAR's
# classes.jar goes to target/classes (androidx.test's, test libraries, to target/test-classes).
# Debian's aapt packages the manifest, res and assets with the res of every AAR that has some, and
# writes R for the app, the quick-pay package and each of those AARs. Robolectric reads the
# package through com/android/tools/test_config.properties.
set -e
framework_res=$1
T=target
rm -rf $T/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=''
pkgs='com.dravivio.csequickpaysdk'
for aar in $T/aars/*.aar; do
  dir=$T/aar/$(basename $aar .aar)
  mkdir -p $dir
  unzip -qo $aar -d $dir
  out=$T/classes
  case $aar in */androidx.test*) out=$T/test-classes;; esac
  [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d $out
  if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I $framework_res -J $T/generated-sources/r --extra-packages $pkgs -F $T/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelnora.mobile\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$T/app.ap_ > $T/test-classes/com/android/tools/test_config.properties
