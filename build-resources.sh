#!/usr/bin/env bash
# Builds the resource table with Debian's aapt (aapt1): unpacks the aar files that
# maven-dependency-plugin copied to <target>/aars, puts their classes in <target>/aar-classes,
# makes their res readable by aapt1, then writes <target>/resources.ap_ and the libraries' R
# classes. The app's own R.java stays in src/main/java as it is.
set -euo pipefail
target=$1
framework=$2
aars="$target/aars"
unpacked="$target/aar"
classes="$target/aar-classes"
gen="$target/generated-sources/aapt"

stamp="$target/aar.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$aars" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  rm -rf "$unpacked" "$classes"
  mkdir -p "$unpacked" "$classes"
  for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$unpacked/$name"
    if [ -f "$unpacked/$name/classes.jar" ]; then
      unzip -q -o "$unpacked/$name/classes.jar" -d "$classes"
    fi
    if [ -d "$unpacked/$name/res" ]; then
      find "$unpacked/$name/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#(<attr name="android:[^"]*") format="[^"]*"#$1#g'
      find "$unpacked/$name/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
  done
  touch "$stamp"
fi

args=()
packages=()
for dir in "$unpacked"/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -F "$target/resources.ap_" -J "$gen" --extra-packages "$extra"
rm -f "$gen/com/zalmelor/gujaratiareacalculator/R.java"
