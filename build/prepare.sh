#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied to target/aars, puts their classes on the
# class path (target/classes), compiles the app's and the AARs' resources with Debian's aapt into R classes
# and target/resources.ap_, writes Robolectric's test_config.properties, and builds the stand-in native
# library from stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/native $T/generated-sources/r $T/test-classes/com/android/tools
rm -rf $T/aar && mkdir -p $T/aar

for c in stubs/native/*.c; do
    [ -e "$c" ] || continue
    gcc -shared -fPIC -o "$T/native/lib$(basename "${c%.c}").so" "$c"
done

packages=()
resdirs=()
for aar in $T/aars/*.aar; do
    name=$(basename "${aar%.aar}")
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 rejects some resources as shipped: these rewrites make them pass.
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
            -e '/android:lStar/d' \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e '/<attr [^>]*name="android:/s/ format="[^"]*"//'
        find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's/"@id\//"@+id\//g'
        resdirs+=(-S "$dir/res")
    fi
    # androidx.cardview.R is a checked-in source file: no R is generated for that package.
    [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
packages+=(com.rennonor.vpn.network.tec)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
res=()
[ -d src/main/res ] && res=(-S src/main/res)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" "${resdirs[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

# The deleted android:lStar attribute leaves core's colour-list loader without its styleable index;
# it reads the library's own lStar attribute instead.
find $T/generated-sources/r -name R.java -print0 | xargs -0 -r sed -i \
    's/\(\s*public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/'

base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.rennonor.vpn
PROPS
