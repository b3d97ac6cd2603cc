#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
#  - unpacks the classes of the androidx AARs that Maven copied to target/aars (test-only ones to target/test-aars),
#  - compiles src/main/res and the AARs' res with aapt2 and links them into target/resources.ap_,
#    keeping every id of the committed R.java (--stable-ids),
#  - writes the libraries' R classes (and com.google.android.material.R) to target/generated-sources/r.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=$2
work=$out/android
gen=$out/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work/aar" "$work/flat" "$gen" "$out/classes" "$out/test-classes"

unpack_classes() { # <aar dir> <classes dir>
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
  done
}

packages=com.google.android.material
libraries=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/aar/$name
  unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$out/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    libraries+=(-R "$work/flat/$name.zip")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
for aar in "$out"/test-aars/*.aar; do
  [ -f "$aar" ] && [ ! -f "$out/aars/$(basename "$aar")" ] || continue
  dir=$work/aar/test-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$out/test-classes"
done

# android:lStar (API 31) is used by androidx.core and missing from the API-29 framework-res.
mkdir -p "$work/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$work/lstar/AndroidManifest.xml"
cat > "$work/lstar/res/values/lstar.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -x -f -M "$work/lstar/AndroidManifest.xml" -S "$work/lstar/res" -F "$work/lstar.apk"

# Stable ids from the committed R.java; styles keep the spelling (dots) of their XML names.
styles=$(cat "$base"/src/main/res/values*/*.xml 2>/dev/null | sed -n 's/.*<style name="\([^"]*\)".*/\1/p' | sort -u)
awk -v styles="$styles" '
  BEGIN { n = split(styles, s, "\n"); for (i = 1; i <= n; i++) { k = s[i]; gsub(/\./, "_", k); xml[k] = s[i] } }
  /static final class / { type = $5; next }
  type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
    name = $5; id = $7; sub(/;/, "", id)
    if (type == "style" && (name in xml)) name = xml[name]
    printf "com.zenvinor.myControl:%s/%s = 0x%08x\n", type, name, id
  }' "$base/src/main/java/com/zenvinor/myControl/R.java" > "$work/stable-ids.txt"

aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
aapt2 link -o "$out/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" \
  -I "$framework" -I "$work/lstar.apk" -A "$base/src/main/assets" \
  "$work/flat/app.zip" "${libraries[@]}" --auto-add-overlay \
  --stable-ids "$work/stable-ids.txt" --java "$work/java" --extra-packages "$packages"

# The committed R classes stay; every other generated R class is compiled.
cp -r "$work/java/." "$gen/"
rm -f "$gen/com/zenvinor/myControl/R.java" "$gen/androidx/cardview/R.java"
