#!/usr/bin/env bash
# Maven runs this at generate-sources, after copying the AARs to target/aar: it unpacks each AAR's
# classes onto the class path of its scope, makes R.java and the resource package with aapt, and
# tells Robolectric where the manifest and resources are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
for scope in compile test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  mkdir -p "$dest"
  for a in "$t"/aar/$scope/*.aar; do
    [ -e "$a" ] || continue
    rm -rf "$t/aar/x" && mkdir -p "$t/aar/x" && (cd "$t/aar/x" && jar xf "$a" classes.jar)
    [ -e "$t/aar/x/classes.jar" ] && (cd "$dest" && jar xf "$t/aar/x/classes.jar")
  done
done
rm -rf "$t"/aar/x "$t"/test-classes/META-INF/*.kotlin_module
mkdir -p "$t/generated-sources/aapt" "$t/test-classes/com/android/tools"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/aapt" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=sydavex.safesupir
END
