#!/usr/bin/env bash
# Build step of build/libs/pom.xml (see ../shared/ANDROID-BUILD.md): unpacks each AAR, puts its
# classes (and libs/*.jar) into target/classes, which Maven packs into the libs jar, and copies its
# res/ to target/aar-res/<name> with the three rewrites aapt 1 needs. target/aar-packages lists the
# AARs' manifest packages for aapt's --extra-packages.
set -euo pipefail
T=$1
mkdir -p "$T/classes" "$T/aars" "$T/aar-res"
: > "$T/aar-packages"
for f in "$T"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d="$T/aars/$name"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class' -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$T/aar-res/$name" && cp -r "$d/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)">\s*</id>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]+")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' {} +
    find "$T/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$T/aar-packages"
  fi
done
