#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that dependency:build-classpath listed: their
# classes go to target/classes (test-only ones to target/test-classes), and one aapt run over the
# app's resources and theirs writes R.java and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
gen=target/generated-sources/r
mkdir -p target/aars "$gen" target/classes target/test-classes/com/android/tools
res=(-S src/main/res)
packages=
main=$(tr ':' '\n' < target/aars-main.txt)
for aar in $(tr ':' '\n' < target/aars-test.txt); do
    dir=target/aars/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    classes=target/test-classes
    if grep -qxF "$aar" <<< "$main"; then
        classes=target/classes
        if [ -d "$dir/res" ]; then
            # Debian's aapt does not read the short form <id name="x"/> in values.
            find "$dir/res" -name '*.xml' -path '*/values*' \
                -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$dir/res")
            packages=${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        fi
    fi
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$gen" --extra-packages "$packages" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.quabelio.smartfullscreencallerid
EOF
