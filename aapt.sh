#!/usr/bin/env bash
# The build's resource step (pom.xml, generate-sources): unpacks the support aars, puts their classes into
# target/classes, runs aapt over the app's and the aars' resources (R sources and target/resources.ap_), and
# writes Robolectric's test_config.properties. $1: the framework-res.apk to build against.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pkgs=com.norvomex.module.locks:com.norvomex.module.applock.theme:com.norvomex.module.cropview:com.norvomex.module.systemsetup:com.norvomex.module.widget.time:com.norvomex.module.widget.weather:ivy.evaluation
unpacked=$t/classes/.aar-classes
for a in $t/aar/*.aar $t/test-aar/*.aar; do
  d=${a%.aar}; [ -d $d ] || (mkdir -p $d.tmp && cd $d.tmp && jar xf ../$(basename $a) && cd .. && mv $(basename $d).tmp $(basename $d))
  [ -f $d/classes.jar ] || continue
  case $a in $t/aar/*)
    [ -f $unpacked ] || (cd $t/classes && jar xf ../../$d/classes.jar)
    if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
      res+=(-S $d/res)
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    fi;;
  esac
done
touch $unpacked
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" -I "$1" -J $t/generated-sources/r --extra-packages $pkgs -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/$t/resources.ap_ $PWD/src/main/AndroidManifest.xml > $t/test-classes/com/android/tools/test_config.properties
