#!/usr/bin/env bash
# Puts the AARs that Maven downloaded on the class path and compiles the Android resources.
# Called by maven-antrun in generate-sources, from the project folder, with the app package as $1.
# - each AAR in target/aar-files/{main,test} is unzipped to target/aars/<group.artifact>/;
# - its classes.jar (and libs/*.jar) is extracted into target/classes (test AARs: target/test-classes),
#   which javac and surefire already have on their class paths;
# - Debian's aapt compiles src/main/res and the AARs' res against framework-res.apk into R (the app package
#   and every library package) and target/android/resources.ap_, which Robolectric reads.
set -euo pipefail
app_package=$1
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

target=target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/android"

extract_jar() { # jar, destination
  local entries
  entries=$(unzip -Z1 "$1" 2>/dev/null || true)
  grep -qv '^META-INF/' <<<"$entries" || return 0
  if grep -q '^META-INF/' <<<"$entries"; then
    unzip -qo "$1" -x 'META-INF/*' -d "$2"
  else
    unzip -qo "$1" -d "$2"
  fi
}

res_args=()
packages=()
for scope in main test; do
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$target/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aars/$name
    stamp=$dir/.extracted-$scope
    if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && extract_jar "$dir/classes.jar" "$dest"
      for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && extract_jar "$jar" "$dest"; done
      touch "$stamp"
    fi
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$app_package\$" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r"/*
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/android/resources.ap_"
