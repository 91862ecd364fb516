#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the Android libraries (AARs, which Maven
# puts on no class path) into target/classes, or target/test-classes for test-only ones, links the
# app's resources with theirs through aapt into R classes and target/resources.ap_, and writes the
# configuration Robolectric reads.
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar/unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar/unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_dirs=() packages=(app.resources)
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  dest="$T/test-classes"
  [ -f "$T/aar/main/$name.aar" ] && dest="$T/classes"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  if [ "$dest" = "$T/classes" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects <id name=...> inside values; it takes the long form.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res_dirs+=(-S "$dir/res")
    fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elnodex.omnivox
PROPS
