#!/bin/bash
# Unpacks the support AARs that Maven copied to target/aar and makes R and the resource apk with aapt.
set -e
jar="$1/bin/jar"
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=app.notify
for scope in main test; do
    out=$PWD/$t/classes
    [ $scope = test ] && out=$PWD/$t/test-classes
    for aar in $t/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$PWD/$t/aar-x/$(basename "$aar" .aar)
        mkdir -p "$dir" && (cd "$dir" && "$jar" xf "$OLDPWD/$aar")
        [ -f "$dir/classes.jar" ] && (cd "$out" && "$jar" xf "$dir/classes.jar")
        [ $scope = main ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && pkgs+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
