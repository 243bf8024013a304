#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (their classes onto the class paths, their res to aapt), runs Debian's
# aapt for R and resources.ap_, and points Robolectric at that apk. Called by pom.xml with the target folder.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

unpacked="$target/aars"
mkdir -p "$unpacked" "$target/aar-classes" "$target/aar-test-classes" "$target/generated-sources/r"
main_aars=$(tr ':' '\n' < "$target/aar-main.txt")
res_args=()
packages=()
for aar in $(tr ':' '\n' < "$target/aar-all.txt"); do
    dir="$unpacked/$(basename "$aar" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt (v1) does not read aapt2's <id name="x"/> form.
        if [ -d "$dir/res" ]; then
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
        fi
        touch "$dir/.done"
    fi
    if grep -qxF "$aar" <<< "$main_aars"; then
        classes="$target/aar-classes"
        if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    else
        classes="$target/aar-test-classes"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
