#!/usr/bin/env bash
# Build step run by Maven (generate-sources): explodes the AARs that the dependency plugin copied, puts their classes
# on the class path, and runs Debian's aapt (v1) to make R.java for the app and its libraries and the resource apk
# (target/resources.ap_) that Robolectric loads.
set -euo pipefail
base="$1"; t="$2"; framework="$3"
rm -rf "$t/aars-x" "$t/generated-sources/r" "$t/resources.ap_"
mkdir -p "$t/aars-x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(); packages=()
for scope in aars test-aars; do
  for aar in "$t/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aars-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    out="$t/classes"; [ "$scope" = test-aars ] && out="$t/test-classes"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$scope" = aars ] && [ -d "$d/res" ]; then
      # aapt v1 does not take some aapt2-era syntax found in library resources
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
        -e 's|(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"|\1|g' \
        -e 's|<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")|<attr \1|g' \
        -e 's|"@id/|"@+id/|g' {} +
      res+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
if ! aapt package -f -m --auto-add-overlay --max-res-version 29 -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --output-text-symbols "$t" \
    -S "$base/src/main/res" "${res[@]}" "${assets[@]}" --extra-packages "$extra" > "$t/aapt.log" 2>&1; then
  cat "$t/aapt.log" >&2
  exit 1
fi
