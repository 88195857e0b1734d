#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources (see pom.xml):
#  1. unpacks each AAR that the dependency plugin copied, and puts its classes on the class path;
#  2. makes R with Debian's aapt from src/main/res, the manifest and the AARs' resources;
#  3. makes the Java of the AIDL interfaces in src/main/aidl with Debian's aidl;
#  4. compiles the native stand-ins under stubs/native with gcc;
#  5. tells Robolectric where the resources and the manifest are.
set -euo pipefail
framework_res="$1"
t="${2:-target}"
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")"); fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$t/classes" && jar xf "$OLDPWD/$j"); done
done
mkdir -p "$t/aar-test-classes"
for aar in "$t"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")"); fi
  [ -f "$d/classes.jar" ] && (cd "$t/aar-test-classes" && jar xf "$OLDPWD/$d/classes.jar")
done
rm -rf "$t/classes/META-INF"

res_args=(-S src/main/res)
extra=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && extra+=("$pkg")
done
extra_arg=$(IFS=:; echo "${extra[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$framework_res" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra_arg"

mkdir -p "$t/generated-sources/aidl"
for a in $(find src/main/aidl -name '*.aidl' 2>/dev/null); do
  # an interface whose Java the tree already holds is only declared here, for the others' imports
  j="src/main/java/${a#src/main/aidl/}"
  [ -f "${j%.aidl}.java" ] || aidl --lang=java -Isrc/main/aidl -o"$t/generated-sources/aidl" "$a"
done

mkdir -p "$t/native"
if [ -d stubs/native ]; then
  jhome="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
  for c in stubs/native/*.c; do
    [ -e "$c" ] || continue
    lib=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$t/native/lib$lib.so" "$c"
  done
fi

mkdir -p "$t/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
