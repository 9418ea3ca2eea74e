#!/bin/bash
# Android resources for a plain Maven build, with Debian's aapt (v1).
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin
# copy-dependencies has put the AAR dependencies in target/aar-files/main (compile and
# runtime scope) and target/aar-files/test (test scope).
# Args: <basedir> <build dir> <app package> <other R packages, colon-separated> <R2 packages>
set -euo pipefail
BASE=$1; TARGET=$2; APP_PKG=$3; OWN_PKGS=${4:-}; R2_PKGS=${5:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip perl; do
  command -v $tool >/dev/null || { echo "aapt.sh: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "aapt.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# aapt (v1) rejects a reference @id/x that comes before the @+id/x creating it;
# declaring every @+id of a res/ tree as <item type="id"> up front avoids that.
ids_file() { # <res dir>
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$1" --include='*.xml' || true; } | sed 's|@+id/||' | sort -u |
    sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'
}

# 1. Unpack each AAR to target/aars/<file name>/ and put its classes.jar (and
#    libs/*.jar) into target/classes (main) or target/test-classes (test scope).
unpack() { # <folder of .aar files> <where the classes go>
  local from=$1 classes=$2 aar dir jar
  mkdir -p "$classes"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$TARGET/aars/$(basename "$aar" .aar)"
    [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt2-only syntax in the AARs' values files that aapt (v1) rejects
      find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
        s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
        s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
        s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)}{$1$2}g;
        s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
      ' {} +
      mkdir -p "$dir/ids-res/values"
      ids_file "$dir/res" > "$dir/ids-res/values/ids.xml"
    fi
    [ "$from" = "$TARGET/aar-files/test" ] && touch "$dir/.test"
    touch "$dir/.unpacked"
  done
}
# When the set of AARs changed (a version bump), drop what the old ones left.
SIG=$({ ls -l "$TARGET/aar-files/main" "$TARGET/aar-files/test" 2>/dev/null || true; } | md5sum | cut -d' ' -f1)
if [ "$(cat "$TARGET/aars/.signature" 2>/dev/null)" != "$SIG" ]; then
  rm -rf "$TARGET/aars" "$TARGET/classes" "$TARGET/test-classes"
  mkdir -p "$TARGET/aars"; echo "$SIG" > "$TARGET/aars/.signature"
fi
unpack "$TARGET/aar-files/main" "$TARGET/classes"
unpack "$TARGET/aar-files/test" "$TARGET/test-classes"

# 2. aapt: app res/ first (highest priority), then each AAR's res/ as an overlay.
mkdir -p "$TARGET/aapt1-ids/values"
ids_file "$BASE/src/main/res" > "$TARGET/aapt1-ids/values/ids.xml"
# The build's time, which About shows on a long press of its version (build_time, looked up by name).
mkdir -p "$TARGET/build-time-res/values"
printf '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n  <string name="build_time">%s</string>\n</resources>\n' \
  "$(date '+%Y-%m-%d %H:%M:%S')" > "$TARGET/build-time-res/values/build_time.xml"
RES_ARGS=(-S "$BASE/src/main/res" -S "$TARGET/aapt1-ids" -S "$TARGET/build-time-res")
PKGS=()
[ -n "$OWN_PKGS" ] && IFS=: read -r -a PKGS <<< "$OWN_PKGS"
for aar in "$TARGET"/aars/*/; do
  [ -f "$aar/.test" ] && continue   # test-only AARs (androidx.test) are not part of the app
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    RES_ARGS+=(-S "${aar%/}/res" -S "${aar%/}/ids-res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | { grep -v -x -F -e "$APP_PKG" -e '' || true; } | sort -u | paste -sd: -)

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" \
  --output-text-symbols "$TARGET" \
  -F "$TARGET/resources.ap_"

# aapt writes the whole table into every package's R. One full copy is enough: the app's R
# keeps it (its nested classes made extendable), and every other package's R only extends
# them, so R.id.x stays a compile-time constant everywhere at a fraction of the compile time.
APP_R="$GEN/${APP_PKG//.//}/R.java"
perl -pi -e 's/public static final class (\w+) \{/public static class $1 {/' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
write_r() { # <package> <class name>
  local dir="$GEN/${1//.//}"
  mkdir -p "$dir"
  { echo "/* Generated by tools/aapt.sh: the resource table of $APP_PKG. */"
    echo "package $1;"
    echo "public final class $2 {"
    for t in $TYPES; do echo "    public static final class $t extends $APP_PKG.R.$t { }"; done
    echo "}"; } > "$dir/$2.java"
}
IFS=: read -r -a ALL <<< "$EXTRA"
for p in "${ALL[@]}"; do [ -n "$p" ] && write_r "$p" R; done
IFS=: read -r -a R2S <<< "$R2_PKGS"
for p in "${R2S[@]}"; do [ -n "$p" ] && write_r "$p" R2; done

# 3. Robolectric (binary resources) finds the resource apk through this file on the
#    test class path (keys read by org.robolectric.internal.DefaultManifestFactory).
CFG="$TARGET/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt.sh: $(( ${#RES_ARGS[@]} / 2 )) res folders; R for $APP_PKG, extended in ${#ALL[@]} packages"
