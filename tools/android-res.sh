#!/bin/bash
# Android resource step for a plain Maven build (no Android SDK, no Gradle, no AGP).
# A recipe tried on arm64 with a small test app; adapt it to the project.
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath has written
# the paths of all AAR dependencies (all scopes, transitive) to target/aars.txt.
#  1. unpacks each AAR to target/android/aar/<name>/ and its classes.jar (+ libs/*.jar)
#     into target/classes, so that javac and surefire see the AAR classes
#  2. compiles app + AAR resources with Debian's aapt (aapt1) against framework-res.apk
#     (API 29) into target/android/resources.ap_ and the app's R.java
#  3. writes an R class for every library package (library code reads <lib>.R.*)
#  4. writes target/test-classes/com/android/tools/test_config.properties, which
#     Robolectric reads in its default binary-resources mode
set -euo pipefail

BASEDIR=${1:?usage: android-res.sh BASEDIR APP_PACKAGE [FRAMEWORK_RES]}
APP_PACKAGE=${2:?app package}
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

T="$BASEDIR/target"
OUT="$T/android"
GEN="$T/generated-sources/aapt"
CLASSES="$T/classes"
TESTCLASSES="$T/test-classes"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$T/aars.txt" ] || { echo "missing $T/aars.txt (dependency:build-classpath)" >&2; exit 1; }

# target/classes is rebuilt from scratch each time (R.java is regenerated, so javac recompiles
# the whole module anyway); this drops classes of AAR versions no longer in the pom.
rm -rf "$GEN" "$OUT" "$CLASSES"
mkdir -p "$OUT/aar" "$OUT/assets" "$OUT/ids/values" "$GEN" "$CLASSES" "$TESTCLASSES/com/android/tools"

# unzip a jar into target/classes (unzip exits 11 when an -x pattern matched nothing)
unjar() {
  unzip -qo "$1" -d "$CLASSES" -x 'META-INF/*' 'module-info.class' \
    2> >(grep -v 'caution: excluded filename not matched' >&2) || [ $? -eq 11 ]
}

res_args=(-S "$BASEDIR/src/main/res")
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
pkgs=()

mapfile -t aars < <(tr ":" "\n" < "$T/aars.txt")
for f in "${aars[@]}"; do
  [ -f "$f" ] || continue
  aar="$OUT/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$aar"
  [ -f "$aar/classes.jar" ] && unjar "$aar/classes.jar"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unjar "$jar"; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # AAR values are written for aapt2; make them digestible for aapt1:
    #  <id name="x"/>                        -> <item type="id" name="x"/>
    #  <attr format="..." name="android:x"/> -> <attr name="android:x"/>  (can't redefine framework attrs)
    #  <dimen name="x">30%</dimen>           -> <item type="dimen" format="fraction" name="x">30%</item>
    find "$aar/res" -path '*/values*/*.xml' -type f -exec sed -E -i \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    res_args+=(-S "$aar/res")
  fi
  [ -d "$aar/assets" ] && asset_args+=(-A "$aar/assets")
  if [ -s "$aar/R.txt" ] || [ -d "$aar/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && pkgs+=("$pkg")
  fi
done

# aapt1 rejects a reference to an id that is only declared later with @+id (aapt2 allows it):
# declare every @+id of the app and the AARs up front, as the lowest-priority overlay.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE --include='*.xml' '@\+id/[A-Za-z0-9_.]+' "$BASEDIR/src/main/res" "$OUT/aar" \
    | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$OUT/ids/values/ids.xml"
res_args+=(-S "$OUT/ids")

cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"

# framework attrs and colours newer than Debian's framework-res (API 29) that AAR resources name:
# a tiny "android" package (aapt -x) with them at their platform ids, included beside framework-res.
# The API 31 system colours run without a gap from system_neutral1_0 = 0x0106001d; their values
# are not read at run time.
mkdir -p "$OUT/platform/res/values"
cat > "$OUT/platform/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$OUT/platform/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
XML
id=$((0x0106001d))
for c in neutral1 neutral2 accent1 accent2 accent3; do
  for n in 0 10 50 100 200 300 400 500 600 700 800 900 1000; do
    printf '    <color name="system_%s_%s">#000000</color>\n' "$c" "$n"
    printf '    <public type="color" name="system_%s_%s" id="0x%08x"/>\n' "$c" "$n" "$id"
    id=$((id + 1))
  done
done >> "$OUT/platform/res/values/attrs.xml"
echo '</resources>' >> "$OUT/platform/res/values/attrs.xml"
"$AAPT" package -f -x -M "$OUT/platform/AndroidManifest.xml" -S "$OUT/platform/res" -F "$OUT/platform.apk" 2>/dev/null

# first -S = highest priority (the app), later ones are overlays (--auto-add-overlay)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -I "$OUT/platform.apk" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" 2> >(grep -v 'ResourceType W' >&2)

# Library R classes. `aapt --extra-packages a:b:c` also works, but writes a full 2.3 MB copy
# of R.java per package (measured here: aapt 0.9 s -> 9.3 s, clean build 18 s -> 35 s).
# Instead each library's R.<type> extends the app's R.<type> (same ids, same values): the JVM
# resolves a library's `getstatic androidx/core/R$attr.alpha` through the superclass.
APP_R="$GEN/${APP_PACKAGE//.//}/R.java"
sed -i -E 's/^    public static final class ([a-z]+) \{/    public static class \1 {/' "$APP_R"
types=$(sed -nE 's/^    public static class ([a-z]+) \{/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  # a library R that the sources already hold (e.g. androidx/lifecycle/runtime/R.java) is not written again
  [ -f "$BASEDIR/src/main/java/${pkg//.//}/R.java" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    echo "    private R() {}"
    for t in $types; do echo "    public static final class $t extends $APP_PACKAGE.R.$t {}"; done
    echo "}"
  } > "$GEN/${pkg//.//}/R.java"
done

cat > "$TESTCLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$OUT/assets
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: ${#aars[@]} AARs, $(( ${#res_args[@]} / 2 )) resource dirs, R for $APP_PACKAGE + $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages"
