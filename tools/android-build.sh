#!/usr/bin/env bash
# Build step for Maven: puts the classes of the AAR dependencies on the class path and makes R
# (and the resource package Robolectric loads) with Debian's aapt.
#   $1 = Maven's target folder (aars/main and aars/test hold the copied AARs)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aars/unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unjar() { unzip -qo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }

res_args=() packages=()
for aar in "$target"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$target/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unjar "$jar" "$target/classes"; done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    # Each androidx AAR here has a support-library twin defining the same resources: aapt takes
    # the twin's alone, and still writes R for both packages.
    case "$name" in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done

for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar")
    [ -f "$target/aars/main/$name" ] && continue
    dir=$out/test-${name%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.prirolix.whatsdelete | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/whatsdelete.ap_"
