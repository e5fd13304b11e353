#!/bin/sh
# Unpacks the AARs that Maven copied, makes R with Debian's aapt and puts the AAR classes
# on the class path (main AARs into target/classes, test-only AARs into target/test-classes).
set -e
target="$1"; base="$2"
out="$target/aar-x"; gen="$target/generated-sources/r"
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes"
res=""; pkgs=""
unpack() { # dir-of-aars classes-dir
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$2" = "$target/test-classes" ] && [ -f "$target/aars/$name.aar" ] && continue
    d="$out/$name"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && jar xf "$aar")
      [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    (cd "$2" && { [ -f "$d/classes.jar" ] && jar xf "$d/classes.jar"; for j in "$d"/libs/*.jar; do [ -f "$j" ] && jar xf "$j"; done; rm -rf META-INF; true; })
    if [ -d "$d/res" ] && [ "$2" = "$target/classes" ]; then res="$res -S $d/res"; fi
    if [ -s "$d/R.txt" ] && [ "$2" = "$target/classes" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      pkgs="$pkgs:$p"
    fi
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "${pkgs#:}"
