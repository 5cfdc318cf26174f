#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that initialize copied to target/aar-files,
# makes R with aapt from src/main/res and the AARs' resources, builds the native stand-ins of
# stubs/native into target/native and makes the key of the stand-in server (stubs/server).
set -euo pipefail
cd "$(dirname "$0")/.."
storepass=$1
t=target
mkdir -p $t/aars $t/classes $t/test-aar-classes $t/generated-sources/r $t/native $t/stubs

# unpack AAR CLASSES_DIR: the AAR into target/aars/<group.artifact>, its jars into CLASSES_DIR
unpack() {
    local out=$t/aars/$(basename "$1" .aar)
    [ -f "$out/.done" ] && [ "$out/.done" -nt "$1" ] && return
    rm -rf "$out" && mkdir -p "$out" && unzip -qo "$1" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
    touch "$out/.done"
}
for aar in $t/aar-files/main/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aar-files/test/*.aar; do unpack "$aar" $t/test-aar-classes; done

# R: the app's resources first (the first -S wins), then each AAR's; an R for the package of
# every AAR that has resources (its R.txt lists them).
res=(-S src/main/res)
pkgs=()
for aar in $t/aar-files/main/*.aar; do
    dir=$t/aars/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J $t/generated-sources/r -F $t/app-resources.ap_

# native stand-ins: stubs/native/NAME.c -> target/native/libNAME.so
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
        -o $t/native/lib"$(basename "$c" .c)".so "$c" -lpthread
done

# the stand-in server's key for the app's three hosts, and a trust store that holds its certificate
if [ ! -f $t/stubs/truststore.p12 ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
        -ext SAN=dns:api.service.example,dns:api.imagetool.example,dns:api.photo-recovery.example,dns:localhost \
        -storetype PKCS12 -keystore $t/stubs/backend.p12 -storepass "$storepass" -keypass "$storepass"
    keytool -exportcert -rfc -alias backend -keystore $t/stubs/backend.p12 -storepass "$storepass" \
        -file $t/stubs/backend.crt
    keytool -importcert -noprompt -alias backend -file $t/stubs/backend.crt -storetype PKCS12 \
        -keystore $t/stubs/truststore.p12 -storepass "$storepass"
fi
