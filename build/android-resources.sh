#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AAR libraries that maven-dependency-plugin
# copied to target/aar, compiles the app's and the libraries' resources with Debian's aapt into
# target/app.ap_ with R classes in target/generated-sources/r, and makes the self-signed
# certificate of the backend stand-in (stubs/) with the trust store the tests use.
set -eu
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/aar/x $t/generated-sources/r

unpack() { # aar, classes folder
  local x=$t/aar/x/$(basename "$1" .aar)
  rm -rf "$x"; mkdir -p "$x"
  unzip -q -o "$1" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' >/dev/null || [ $? = 11 ]; }
  done
  return 0
}

res=() pkgs=()
# design's resources come before appcompat's, and both before the rest
for aar in $t/aar/main/*design*.aar $t/aar/main/*appcompat*.aar $(ls $t/aar/main/*.aar | grep -v -e design -e appcompat); do
  unpack "$aar" $t/classes
  x=$t/aar/x/$(basename "$aar" .aar)
  [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $t/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --custom-package com.calvitia.andoind.scan_n_track.business \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/app.ap_

if [ ! -f $t/stub-trust.jks ]; then
  keytool -genkeypair -keystore $t/stub.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext SAN=dns:app-server.example,dns:qr-service.example,dns:qr-api.example,dns:qr-data.example
  keytool -exportcert -keystore $t/stub.jks -storepass changeit -alias stub -file $t/stub.cer
  keytool -importcert -noprompt -keystore $t/stub-trust.jks -storepass changeit -alias stub -file $t/stub.cer
fi
