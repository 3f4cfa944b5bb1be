#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Input: target/aars.txt and target/test-aars.txt,
# the AAR files that maven-dependency-plugin:build-classpath listed in Maven's resolution order.
#  - AAR classes.jar (+ libs/*.jar) -> target/classes (main) or target/test-aar-classes (test)
#  - aapt v1 -> target/resources.ap_ (for Robolectric) and R.java of the app package;
#    each library's R.java holds only the symbols of its own R.txt, with the app's final ids
#  - target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=com.eltavik.xingxiang.photo
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Android 10, API 29
T=$PWD/target R=$PWD/target/generated-sources/r
command -v aapt >/dev/null && [ -f $FRAMEWORK ] ||
  { echo "build-res.sh: needs: apt-get update && apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$R" "$T/test-aar-classes"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$R" "$T/test-classes/com/android/tools"

res=() assets=() libs=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
unpack() {  # $1 = .aar, $2 = directory for its classes
  local d="$T/aar/$(basename "$1" .aar)" j
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ]; then
    # aapt2-only syntax that aapt v1 rejects: <id name=x/>; format= on android: attrs in styleables;
    # @id/x used before the @+id/x that declares it
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && libs+=("$d")
  return 0
}
IFS=: read -ra aars < "$T/aars.txt" || true          # the file has no final newline
for a in "${aars[@]}"; do unpack "$a" "$T/classes"; done
IFS=: read -ra aars < "$T/test-aars.txt" || true
for a in "${aars[@]}"; do [ -n "$a" ] && unpack "$a" "$T/test-aar-classes"; done

# The first -S wins: the app's res, then the AARs in Maven's order (dependents before dependencies).
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" \
  -J "$R" --output-text-symbols "$T" -F "$T/resources.ap_"

declare -A rtxt                                        # package -> its AARs' R.txt files
for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$pkg" != "$APP_PKG" ] && rtxt[$pkg]+=" $d/R.txt"
done
for pkg in "${!rtxt[@]}"; do
  mkdir -p "$R/${pkg//.//}"
  awk -v app="$T/R.txt" 'FILENAME != app { want[$2" "$3]; next } ($2" "$3) in want' ${rtxt[$pkg]} "$T/R.txt" |
  sort -s -k2,2 | awk -v pkg="$pkg" 'BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != t { if (t) print "  }"; t = $2; print "  public static final class " t " {" }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "    public static final int[] " $3 " = " v ";"; next }
    { print "    public static final int " $3 " = " $4 ";" }
    END { if (t) print "  }"; print "}" }' > "$R/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
