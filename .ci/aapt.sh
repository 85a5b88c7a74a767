#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR that copy-dependencies left in target/aars
# (its classes into target/classes, its res for aapt), makes R for the app, the library and every
# AAR package with Debian's aapt, and writes the test config that Robolectric reads. It also makes
# the update server stand-in's key and certificate for app.example, which the tests' JVM trusts.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/r
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $gen $t/test-classes/com/android/tools
res=()
pkgs=com.talsalio.h5lib
for aar in $t/aars/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -J $gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -F $t/resources.ap_
# copy-dependencies adds to what it finds, so the next build copies the AARs it needs anew
rm -rf $t/aars
cat > $t/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.talsalio.smart.agriculture
CONFIG
[ -f $t/update-server.p12 ] || keytool -genkeypair -alias app.example -keyalg RSA -dname CN=app.example \
    -ext SAN=dns:app.example -validity 3650 -keystore $t/update-server.p12 -storepass stand-in -noprompt
