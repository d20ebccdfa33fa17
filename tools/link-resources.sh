#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin copied, puts their
# classes into target/classes (target/test-classes for the test-only ones) and links the app's resources
# with theirs into R classes and the resource apk that Robolectric reads.
set -eu
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/main/*.aar; do
  d=$t/aar/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # Debian's aapt refuses <id name=.../> where it expects an item
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$d/res")
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $t/aar/test/*.aar; do
  if [ ! -e "$t/aar/main/$(basename "$aar")" ]; then
    unzip -p "$aar" classes.jar > $t/aar/x/test.jar
    unzip -qo $t/aar/x/test.jar -d $t/test-classes -x 'META-INF/*'
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
