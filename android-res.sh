#!/usr/bin/env bash
# Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#  1. unzip every target/aar-files/<artifactId>.aar into target/aar/<artifactId>/
#  2. patch what aapt v1 (API-29 framework-res.apk) cannot compile (android:lStar, API-31 colors)
#  3. unzip each AAR's classes.jar (+ libs/*.jar) into target/classes, so kotlinc, javac and
#     surefire see them (target/classes is always on the compile and test classpaths)
#  4. aapt package: R.java for the app and every library package that has resources,
#     plus target/resources.apk (compiled manifest + resources.arsc + res/ + assets/) for Robolectric
set -euo pipefail
: "${APP_PACKAGE:?}" "${OUT_DIR:?}" "${AAR_DIR:?}" "${GEN_DIR:?}" "${FRAMEWORK_RES:?}" "${SRC_MAIN:?}"
AAR_FILES="$OUT_DIR/aar-files"
CLASSES="$OUT_DIR/classes"

# Overlay priority, highest first (dependents before their dependencies, as Gradle orders them).
# AARs not listed here are appended afterwards in alphabetical order.
PRIORITY="material appcompat appcompat-resources constraintlayout viewpager2 recyclerview
  fragment activity drawerlayout coordinatorlayout transition cardview dynamicanimation
  vectordrawable-animated vectordrawable viewpager customview-poolingcontainer customview
  loader legacy-support-core-utils lifecycle-extensions lifecycle-viewmodel lifecycle-runtime
  savedstate startup-runtime emoji2-views-helper emoji2 core"

rm -rf "$AAR_DIR" "$GEN_DIR"
mkdir -p "$AAR_DIR" "$GEN_DIR" "$CLASSES"

for aar in "$AAR_FILES"/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$AAR_DIR/$name"
  if [ -f "$AAR_DIR/$name/classes.jar" ]; then
    unzip -q -o "$AAR_DIR/$name/classes.jar" -d "$CLASSES"
  fi
  for jar in "$AAR_DIR/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
  done
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"
# test-only AARs (androidx.test:monitor ... needed by Robolectric): classes into target/test-classes
for aar in "$OUT_DIR"/aar-test-files/*.aar; do
  [ -f "$aar" ] || continue
  mkdir -p "$OUT_DIR/test-classes"
  unzip -q -o -p "$aar" classes.jar > "$OUT_DIR/test-aar-classes.jar"
  unzip -q -o "$OUT_DIR/test-aar-classes.jar" -d "$OUT_DIR/test-classes"
done
rm -f "$OUT_DIR/test-aar-classes.jar" "$OUT_DIR/test-classes/META-INF/MANIFEST.MF"

# --- lStar fix -------------------------------------------------------------------------------
# androidx.core declares <attr name="android:lStar"/> (API 31) in styleable ColorStateListItem.
# aapt v1 with the API-29 framework-res.apk does not know it. Deleting the line would remove
# R.styleable.ColorStateListItem_android_lStar, which core's ColorStateListInflaterCompat reads
# on SDK>=31 (NoSuchFieldError). Renaming it to a private attr "android_lStar" keeps a field of
# exactly that name (never set by any XML, so hasValue() is false and app:lStar is used).
if [ -f "$AAR_DIR/core/res/values/values.xml" ]; then
  sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' \
    "$AAR_DIR/core/res/values/values.xml"
fi
# material: res/color-v31 uses android:lStar + @android:color/system_* (API 31), and
# res/values-v31 uses @android:color/system_* too: drop both (default-config values remain).
rm -rf "$AAR_DIR"/*/res/color-v31 "$AAR_DIR"/*/res/values-v31
# safety net: any other android:lStar attribute usage in library XML
{ grep -rl 'android:lStar' "$AAR_DIR"/*/res || true; } | xargs -r sed -i 's/ android:lStar="[^"]*"//g'

# --- aapt2-only syntax that aapt v1 rejects ----------------------------------------------------
# <id name="x"/> shorthand (lifecycle, savedstate, activity...) -> <item type="id" name="x"/>
{ grep -rl '<id name=' "$AAR_DIR"/*/res || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
# <attr format="dimension" name="android:translationX"/> (constraintlayout): a styleable may not
# re-declare the format of a framework attr for aapt v1 -> drop the format
{ grep -rl 'format="[^"]*" name="android:' "$AAR_DIR"/*/res || true; } | xargs -r sed -i 's|<attr format="[^"]*" name="android:|<attr name="android:|g'
# forward references (@id/x used above the line that declares @+id/x, material layouts): aapt2
# accepts them, aapt v1 does not -> make every @id/ reference in library layouts a @+id/
{ grep -rl '"@id/' "$AAR_DIR"/*/res/layout* || true; } | xargs -r sed -i 's|"@id/|"@+id/|g'
# <dimen name="x">30%</dimen> (material): aapt v1 allows fractions only as <item type="dimen">
{ grep -rl '%</dimen>' "$AAR_DIR"/*/res || true; } | xargs -r sed -i 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g'
# <macro name="m">?attr/x</macro> (material 1.9, aapt2 macros): inline every @macro/m reference and
# drop the definitions
for values in "$AAR_DIR"/*/res/values/values.xml; do
  grep -q '<macro name=' "$values" || continue
  lib_res=$(dirname "$(dirname "$values")")
  sed -n 's|^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*$|s\x01@macro/\1\\([^a-zA-Z0-9_]\\)\x01\2\\1\x01g|p' "$values" > "$OUT_DIR/macros.sed"
  { grep -rl '@macro/' "$lib_res" || true; } | xargs -r sed -i -f "$OUT_DIR/macros.sed"
  sed -i '/<macro name=/d' "$values"
done

# --- resource dirs in priority order + packages that need an R class -------------------------
ordered=()
for n in $PRIORITY; do [ -f "$AAR_FILES/$n.aar" ] && ordered+=("$n"); done
for aar in "$AAR_FILES"/*.aar; do
  n=$(basename "$aar" .aar)
  case " $(echo $PRIORITY) " in *" $n "*) ;; *) ordered+=("$n");; esac
done

res_args=(-S "$SRC_MAIN/res")
packages=(${APP_EXTRA_R_PACKAGES:-})
for n in "${ordered[@]}"; do
  d="$AAR_DIR/$n"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class when its R.txt is non-empty
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
done
asset_args=()
[ -d "$SRC_MAIN/assets" ] && asset_args=(-A "$SRC_MAIN/assets")

# R_STYLE=subclass (default): aapt writes only the app's R.java (~1.5 s); every library package
#   gets a tiny R whose nested classes extend the app's (made non-final). Library bytecode does
#   getstatic androidx/core/R$styleable.X, and JVM field resolution finds X in the superclass.
# R_STYLE=extra-packages: classic aapt --extra-packages, a full copy of R per library package
#   (same ids; ~11 s more aapt and ~13 s more javac for 26 packages).
R_STYLE=${R_STYLE:-subclass}
extra_args=()
if [ "$R_STYLE" = extra-packages ]; then
  extra_args=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

aapt package -f -m --no-crunch --auto-add-overlay \
  -M "$SRC_MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN_DIR" \
  "${extra_args[@]}" \
  --output-text-symbols "$OUT_DIR" \
  -F "$OUT_DIR/resources.apk"

if [ "$R_STYLE" != extra-packages ]; then
  app_r="$GEN_DIR/$(echo "$APP_PACKAGE" | tr . /)/R.java"
  sed -i 's/^    public static final class \([a-z]*\) {/    public static class \1 {/' "$app_r"
  types=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$app_r")
  for pkg in "${packages[@]}"; do
    dir="$GEN_DIR/$(echo "$pkg" | tr . /)"
    mkdir -p "$dir"
    {
      echo "package $pkg;"
      echo "/** Generated by android-res.sh: ids resolve through $APP_PACKAGE.R (JVM static field inheritance). */"
      echo "public final class R {"
      echo "    private R() {}"
      for t in $types; do echo "    public static final class $t extends $APP_PACKAGE.R.$t { private $t() {} }"; done
      echo "}"
    } > "$dir/R.java"
  done
fi

echo "android-res: ${#ordered[@]} AARs, R ($R_STYLE) for $APP_PACKAGE + ${#packages[@]} library packages, $OUT_DIR/resources.apk"
