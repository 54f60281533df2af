#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs it
# copied to target/aars (target/aars-test for test-only ones), puts their classes in target/classes
# (target/test-classes), links the app's and the libraries' resources with aapt into R and
# target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for pair in aars:classes aars-test:test-classes; do
  for aar in "$T/${pair%%:*}"/*.aar; do
    x=$T/unpacked/$(basename "$aar" .aar)
    rm -rf "$x" && mkdir -p "$x" && (cd "$x" && jar xf "$aar")
    (cd "$T/${pair##*:}" && jar xf "$x/classes.jar" && rm -rf META-INF)
    for lib in "$x"/libs/*.jar; do [ -e "$lib" ] && (cd "$T/${pair##*:}" && jar xf "$lib"); done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      pkgs+=("$pkg")
      # AndroidX's resources repeat the support library's, under the same names.
      [[ $pkg == androidx.* ]] || res+=(-S "$x/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=in.welmevia.brotherapp
PROPS
