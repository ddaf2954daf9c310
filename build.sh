#!/bin/bash
# Does Gradle's part (AARs, resources, R classes, Capacitor), then runs the tests.
set -e
npm ci
mvn -q dependency:copy-dependencies -DoutputDirectory=target/deps
c=node_modules/@capacitor/android/capacitor/src/main
j=$(ls target/deps/android-all-*.jar)
mkdir -p target/gen target/aar
S="-S src/main/res -S $c/res" P=
for a in target/deps/*.aar; do
  d=target/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] || continue
  S="$S -S $d/res" P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
sed -i 's/<id /<item type="id" /' target/aar/*/res/values/values.xml
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml $S -A src/main/assets -A $c/assets \
  -I $j -F target/res.apk -m -J target/gen --custom-package com.getcapacitor.android --extra-packages ${P#:}
javac -d target/classes -cp "target/deps/*:target/classes" $(find $c/java target/gen -name '*.java')
mvn test
