#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes on the class paths, builds R and the resources package with Debian's aapt, writes
# Robolectric's test config and makes the Kotlin Android Extensions plugin loadable.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aars/x

res_args=()
packages=()
unpack() { # $1 = folder of AARs, $2 = where their classes go
    for aar in "$t/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aars/x/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ "$1" = runtime ]; then
            [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack runtime $t/classes
unpack test $t/test-classes

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_

base=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.ixbetro.myanandahospital
PROPS

tools=$t/build-tools
if [ ! -e $tools/kotlin-android-extensions-unshaded.jar ]; then
    java -cp $tools/asm.jar:$tools/asm-commons.jar build/Unshade.java \
        $tools/kotlin-android-extensions.jar $tools/kotlin-android-extensions-unshaded.jar
fi
