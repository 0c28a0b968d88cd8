#!/usr/bin/env bash
# Builds the app's resources in one aapt run: the R classes of the app and of every library AAR,
# and the resource package with the manifest that Robolectric loads in the tests.
# The AARs' classes go to the class path: main ones into target/classes, test ones into target/test-classes.
set -e
cd "$(dirname "$0")/../.."
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  rm -rf "${aar%.aar}" && mkdir "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
done
for d in "$t"/aar/*/; do
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && (cd "$t/classes" && jar xf "$jar")
  done
  if [ -d "$d"res ]; then
    res+=(-S "$d"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)")
  fi
done
for jar in "$t"/aar-test/*/classes.jar "$t"/aar-test/*/libs/*.jar; do
  [ -f "$jar" ] && (cd "$t/test-classes" && jar xf "$jar")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/app.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.ixriria.chatgeneratorforwhatsapp
PROPS
