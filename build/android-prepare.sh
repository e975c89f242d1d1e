#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes every R class with Debian's aapt.
# usage: android-prepare.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; framework=$3
aars=$out/aars; gen=$out/generated-sources/r; stamp=$gen/.stamp
mkdir -p "$aars" "$out/classes" "$out/test-classes" "$gen"

# the AARs the tests alone use: in the test copy, not in the main one
unpack() { # <aar file> <class output>
    local name dir
    name=$(basename "$1" .aar); dir=$aars/$name
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        touch "$dir/.unpacked"
    fi
    if [ ! -f "$dir/.classes-$(basename "$2")" ]; then
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -q -n "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
        done
        touch "$dir/.classes-$(basename "$2")"
    fi
}
main_aars=$(ls "$out"/aar-files/main/*.aar 2>/dev/null || true)
for aar in $main_aars; do unpack "$aar" "$out/classes"; done
for aar in "$out"/aar-files/test/*.aar; do
    [ -f "$out/aar-files/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$out/test-classes"
done

# aapt: the app's res first, each AAR's res as an overlay
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$stamp" -print -quit)" ]; then
    exit 0
fi
has_support=$(ls "$out"/aar-files/main/ | grep -c '^com.android.support' || true)
res_args=(); packages=()
for aar in $main_aars; do
    name=$(basename "$aar" .aar); dir=$aars/$name
    case "$name" in androidx.*) [ "$has_support" -gt 0 ] && continue;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen"; mkdir -p "$gen"
cmd=(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework"
     -J "$gen" -F "$out/resources.ap_" --output-text-symbols "$out" -S "$base/src/main/res" "${res_args[@]}")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
[ -d "$base/src/main/assets" ] && cmd+=(-A "$base/src/main/assets")
echo "${cmd[*]}" > "$out/aapt-command.txt"
"${cmd[@]}"
touch "$stamp"
