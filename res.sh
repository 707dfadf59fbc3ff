#!/bin/sh
# Compiles the app's and the libraries' resources with aapt2, keeping the ids written in R.java.
set -e
A2=/usr/lib/android-sdk/build-tools/debian/aapt2
T=target; G=$T/generated-sources/aapt
rm -rf $T/flat $G $T/aar && mkdir -p $T/aar $T/flat $G $T/test-classes/com/android/tools $T/classes
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qq -o "$f" classes.jar 'res/*' AndroidManifest.xml -d $T/aar/$n 2>/dev/null || true
  unzip -qq -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null
done
R=""; P=""
for d in $T/aar/*/res; do
  n=$(basename "$(dirname "$d")")
  $A2 compile --dir "$d" -o $T/flat/$n.zip
  R="$R -R $T/flat/$n.zip"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$d")/AndroidManifest.xml" | head -1)"
done
$A2 compile --dir src/main/res -o $T/flat/app.zip
awk '/class [a-z]+ \{/{t=$5} /public static int [A-Za-z_0-9]+ = 0x/{sub(";","",$6); print "com.lorvilio.turbo:" t "/" $4 " = " $6}' \
  src/main/java/com/lorvilio/turbo/R.java src/main/java/androidx/recyclerview/R.java | sed -E '/:style\//s/_/./g' > $T/stable-ids.txt
$A2 link -o $T/app.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  $R -R $T/flat/app.zip --auto-add-overlay --stable-ids $T/stable-ids.txt --java $G --extra-packages "${P#:}"
rm $G/com/lorvilio/turbo/R.java $G/androidx/recyclerview/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.lorvilio.turbo
P
