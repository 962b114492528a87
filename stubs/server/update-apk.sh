#!/bin/sh
# The start's part for the version update (the host's, not the app's): builds the APK that the
# server stand-in offers, from the app's own manifest and resources with a higher version code,
# and signs it with a key made for the run (JDK keytool/jarsigner). On a device the installed app
# carries the same certificate; AppStart gives it to the installed package (-Dstart.cert=APK).
# Run after a build (mvn test or mvn test-compile), from the project's root:
#   sh stubs/server/update-apk.sh [versionCode] [versionName] [package] [out.apk]
set -e
code=${1:-2}; name=${2:-1.0.1}; pkg=${3:-com.CyriNix.main}; apk=${4:-target/update/app-update.apk}
mkdir -p target/update
key=target/update/key.jks
[ -f $key ] || keytool -genkeypair -keystore $key -storepass update123 -keypass update123 -alias update \
    -keyalg RSA -keysize 2048 -validity 365 -dname CN=update >/dev/null
res=""
for d in target/aar/*/res; do res="$res -S $d"; done
sed -e "s/android:versionCode=\"[0-9]*\"/android:versionCode=\"$code\"/" \
    -e "s/android:versionName=\"[^\"]*\"/android:versionName=\"$name\"/" src/main/AndroidManifest.xml > target/update/AndroidManifest.xml
aapt package -f --auto-add-overlay --rename-manifest-package $pkg \
    -M target/update/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -F $apk
apksigner sign --ks $key --ks-pass pass:update123 --ks-key-alias update $apk
echo "$apk: $pkg $name ($code), $(wc -c < $apk) bytes"
