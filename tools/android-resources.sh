#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries that the pom copied
# into target/android-libs onto the classpath (target/classes), compiles the app's and the
# libraries' resources with Debian's aapt into target/resources.ap_, writes the libraries' R
# classes to target/generated-sources/r, and tells Robolectric where the resources are.
# Needs the Debian packages aapt and android-framework-res.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
work=$target/android-aars
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for lib in "$target"/android-libs/*; do
    name=$(basename "$lib")
    case "$name" in
        *.jar)
            unzip -qo "$lib" -d "$target/classes"
            ;;
        *.aar)
            dir=$work/${name%.aar}
            unzip -qo "$lib" -d "$dir"
            if [ -f "$dir/classes.jar" ]; then
                unzip -qo "$dir/classes.jar" -d "$target/classes"
            fi
            for jar in "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
            done
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            if [ -s "$dir/R.txt" ] && [ "$package" != androidx.recyclerview ]; then
                packages+=("$package")
            fi
            if [ -d "$dir/res" ]; then
                # aapt 1 reads only the older resource syntax.
                find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
                    -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
                find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
                res_args+=(-S "$dir/res")
            fi
            ;;
    esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

# The checked-in R.java stays the app's R class.
rm -f "$gen/com/ralmeria/nmplayer/R.java"
# androidx.core reads this API 31 index, which aapt leaves out with the lStar attribute.
core=$gen/androidx/core/R.java
lstar=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core" | head -n 1)
sed -i "s/\(public static int ColorStateListItem_lStar *=\)/public static int ColorStateListItem_android_lStar = $lstar;\n        \1/" "$core"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralmeria.nmplayer
PROPS
