#!/usr/bin/env bash
# Builds an app module's resources, as the app profile of pom.xml calls it: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes.jar on the class path (target/classes),
# runs aapt over the app's res/, the shared src/main/res and each AAR's res/, which writes R.java and the
# resource APK, and tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
app=$(cd "$1" && pwd); framework=$2
target=$app/target; shared=$app/../src/main/res
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
args=(-S "$app/res" -S "$shared"); extra=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  extra+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" "${args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
package=$(grep -o 'package="[^"]*"' "$app/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$app/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
END
