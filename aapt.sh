#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources):  aapt.sh TARGET_DIR [JAR_TOOL]
# Input : TARGET_DIR/aars.txt  (':'-separated AAR files, written by dependency:build-classpath)
# Output: TARGET_DIR/aars/<artifact>-<version>/   unpacked AARs
#         TARGET_DIR/classes/                     classes.jar + libs/*.jar of every AAR
#         TARGET_DIR/generated-sources/aapt/      R.java for the app and for every AAR package
#         TARGET_DIR/aapt/resources.ap_           compiled resources (read by Robolectric)
set -euo pipefail
T=$(cd "${1:?usage: aapt.sh TARGET_DIR [JAR_TOOL]}" && pwd)
JAR=${2:-jar}
B=$(cd "$(dirname "$0")" && pwd)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: needs Debian's aapt and framework-res.apk: apt-get install aapt android-framework-res" >&2
  exit 1
fi
if command -v unzip >/dev/null; then
  x() { unzip -qo "$1" -d "$2"; }
else  # JDK's jar tool: about 3x slower
  x() { mkdir -p "$2" && (cd "$2" && "$JAR" xf "$1"); }
fi

rm -rf "$T/generated-sources/aapt"
mkdir -p "$T/aars" "$T/classes" "$T/aapt" "$T/generated-sources/aapt"
res=(-S "$B/src/main/res")       # first -S wins: app resources override library ones
assets=()
[ -d "$B/src/main/assets" ] && assets+=(-A "$B/src/main/assets")
pkgs="com.baidu.ocr.ui"   # LanguagePickerDialog reads com.baidu.ocr.ui.R (the app's colorAccent)
IFS=: read -ra aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$T/aars/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    x "$aar" "$d"
    # aapt2-only syntax that aapt v1 rejects: <id name=".."/> ("Found tag id where item is
    # expected") and a format on a framework attr ("Attribute "android:translationX" has already
    # been defined", constraintlayout 2.1)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} + 2>/dev/null || true
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && x "$j" "$T/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then   # the library's code may use its own R class
    p=$(sed -n 's/^\(.*[[:space:]]\)\{0,1\}package="\([^"]*\)".*/\2/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_" \
  ${pkgs:+--extra-packages "$pkgs"}
echo "aapt.sh: ${#aars[@]} AARs unpacked; R.java for the app and $(tr : '\n' <<<"$pkgs" | grep -c .) library packages"
