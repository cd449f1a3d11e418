#!/usr/bin/env bash
# Prepares an Android app for a Maven-only build:
#  - unpacks every AAR listed by dependency:build-classpath (target/aar/{main,test}-aars.txt)
#  - explodes each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only)
#  - compiles app + library resources with Debian's aapt (v1) against API 29 framework-res.apk,
#    generating R.java for the app package and (--extra-packages) every library package
#  - writes com/android/tools/test_config.properties for Robolectric's binary resources mode
set -euo pipefail

BASEDIR=$1
TARGET=$2
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
EXPLODED=$TARGET/aar/exploded
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/android
APK=$OUT/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res opencv-data" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip dest [unzip-args...]
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then
    unzip -q -o "$zip" "$@" -d "$dest"
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

read_list() { # file -> one path per line
  [ -s "$1" ] || return 0
  { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'   # build-classpath writes no trailing newline
}

rm -rf "$EXPLODED" "$GEN" "$OUT"
mkdir -p "$EXPLODED" "$GEN" "$OUT" "$TARGET/classes" "$TARGET/test-classes"

RES_ARGS=()
PACKAGES=()

# the face cascades come from Debian's opencv-data at build time (not committed)
CASCADES=/usr/share/opencv4
RAW=$OUT/cascade-res/raw
mkdir -p "$RAW"
cp "$CASCADES/haarcascades/haarcascade_frontalface_alt2.xml" "$RAW/haarcascade_frontalface_alt2_snap.xml"
cp "$CASCADES/haarcascades/haarcascade_frontalface_alt2.xml" "$RAW/haarcascade_frontalface_alt2.xml"
cp "$CASCADES/lbpcascades/lbpcascade_frontalface.xml" "$RAW/lbpcascade_frontalface.xml"
cp "$CASCADES/haarcascades/haarcascade_frontalface_default.xml" "$RAW/my_detector.xml"
cp "$CASCADES/lbpcascades/lbpcascade_frontalface_improved.xml" "$RAW/lbp_frontal_face.xml"
cp "$CASCADES/lbpcascades/lbpcascade_profileface.xml" "$RAW/lbp_left_face.xml"
cp "$CASCADES/lbpcascades/lbpcascade_profileface.xml" "$RAW/lbp_right_face.xml"
RES_ARGS+=(-S "$OUT/cascade-res")

# aapt v1 does not understand a few aapt2-era constructs found in AAR values files:
#  <id name="x"/>                          -> <item type="id" name="x"/>
#  <attr name="android:foo" format="..."/> inside declare-styleable -> drop the format (aapt v1:
#     'Attribute "android:alpha" has already been defined')
sanitize_res() {
  local f
  for f in "$1"/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -E -i \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      "$f"
  done
}

unpack_aar() { # aar classesDest kind
  local aar=$1 classes_dest=$2 kind=$3
  local name; name=$(basename "$aar" .aar)
  local dir=$EXPLODED/$kind/$name
  extract "$aar" "$dir"
  if [ -f "$dir/classes.jar" ]; then
    extract "$dir/classes.jar" "$classes_dest"
  fi
  if [ -d "$dir/libs" ]; then
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$classes_dest"; done
  fi
  if [ "$kind" = main ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      sanitize_res "$dir/res"
      RES_ARGS+=(-S "$dir/res")
    fi
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
  fi
}

while read -r aar; do unpack_aar "$aar" "$TARGET/classes" main; done < <(read_list "$TARGET/aar/main-aars.txt")
while read -r aar; do unpack_aar "$aar" "$TARGET/test-classes" test; done < <(read_list "$TARGET/aar/test-aars.txt")

# aapt v1 rejects forward references (@id/x used before @+id/x in the same file), which
# aapt2-era libraries (e.g. material's timepicker layouts) contain: pre-declare every @+id
# found in any resource file (app + libraries) in a generated values file.
IDS_RES=$OUT/ids-res
mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$APP_RES" "$EXPLODED/main"/*/res 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS_RES/values/aapt1_ids.xml"
RES_ARGS+=(-S "$IDS_RES")

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
if [ -d "$APP_ASSETS" ]; then ASSET_ARGS=(-A "$APP_ASSETS"); fi

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$APK"
set +x

mkdir -p "$TARGET/test-classes/com/android/tools" "$OUT/assets"
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$OUT/assets/"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_merged_assets=$OUT/assets
android_custom_package=$APP_PKG
PROPS
echo "android-prepare: ${#PACKAGES[@]} library packages, R generated in $GEN, resources in $APK"
