#!/usr/bin/env bash
# Unpacks the AARs' classes onto the class path and compiles the resources of the SDK and its AARs with
# Debian's aapt, which also writes R for pellevan.saykit and the AARs' packages.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
out=$target/generated-sources/aapt
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/aar"
res=() pkgs=()
for f in "$target"/aars/*.aar; do
  d=$target/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"
  # aapt reads the older values syntax only
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
done
for aar in "$target"/aar/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
  # Kotlin finds a library's top-level functions (e.g. androidx.room.withTransaction) through its module file
  [ -f "$aar/classes.jar" ] && { unzip -qo "$aar/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res+=(-S "$aar/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
for f in "$target"/test-aars/*.aar; do [ -f "$f" ] && unzip -p "$f" classes.jar > "$target/test-aar.jar" && unzip -qo "$target/test-aar.jar" -d "$target/test-classes" -x 'META-INF/*'; done
pkgs+=(pellevan.saykit)
extra=$(IFS=:; echo "${pkgs[*]}")
# The assets a host game would ship (test and example only: the resource package is read by Robolectric alone).
assets=(); [ -d "$base/src/test/assets" ] && assets=(-A "$base/src/test/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$target/resources.ap_" "${assets[@]}" --extra-packages "$extra"
cp "$base/src/main/AndroidManifest.xml" "$target/AndroidManifest.xml"
