#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the copied AARs' classes onto the class
# paths, compiles and links the resources with aapt2, writes the R classes and the file that tells
# Robolectric where the resources are. Called by the pom in generate-sources.
set -euo pipefail
base=$1 target=$2 framework=$3 pkg=$4
aar=$target/aar flat=$target/android/flat gen=$target/generated-sources/r
mkdir -p "$aar" "$flat" "$gen" "$target/classes" "$target/test-classes"

# Classes extracted by the previous build go first, so a changed AAR version leaves nothing stale.
for kind in main test; do
  list=$target/aar.files.$kind dest=$target/classes
  [ $kind = test ] && dest=$target/test-classes
  if [ -f "$list" ]; then (cd "$dest" && xargs -r -d '\n' rm -f < "$list"); fi
  : > "$list"
  for f in "$target"/aar-files/$kind/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar) dir=$aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$f" classes.jar 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || [ $? = 11 ]
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]
      unzip -Z1 "$jar" | grep -v '/$' >> "$list"
    done
    [ $kind = main ] && echo "$name" >> "$target/aar.main"
  done
done

# Resources: each main AAR's res, then the app's (the last -R wins).
links=()
for name in $(sort -u "$target/aar.main"); do
  dir=$aar/$name
  [ -d "$dir/res" ] || continue
  [ -n "$(ls -A "$dir/res")" ] || continue
  z=$flat/$name.zip
  [ -f "$z" ] || aapt2 compile --dir "$dir/res" -o "$z"
  links+=(-R "$z")
done
rm -f "$target/aar.main"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
links+=(-R "$flat/app.zip")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen" && mkdir -p "$gen"
aapt2 link -o "$target/android/resources.ap_" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" --min-sdk-version 21 \
  --auto-add-overlay --no-version-vectors --stable-ids "$base/tools/stable-ids.txt" \
  --java "$gen" --custom-package "$pkg" --extra-packages com.eldarel.suntory.catalog:com.eldarel.suntory.mgl:com.eldarel.suntory.vf:com.instabug.all \
  --output-text-symbols "$target/android/R.txt" "${assets[@]}" "${links[@]}"

# Each library package gets an R with the symbols of its own R.txt, valued from the linked R.txt.
for dir in "$aar"/*/; do
  [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$lib" ] && [ "$lib" != "$pkg" ] || continue
  echo "$lib $dir/R.txt"
done | sort | awk '{f[$1] = f[$1] " " $2} END {for (p in f) print p f[p]}' | while read -r lib files; do
  out=$gen/${lib//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v lib="$lib" '
    FNR == NR { v[$2 " " $3] = $0; next }
    { k = $2 " " $3; if (k in v && !(k in seen)) { seen[k] = 1; split(v[k], a, " "); t[$2] = t[$2] "\n" v[k] } }
    END {
      print "package " lib ";\npublic final class R {"
      for (ty in t) {
        print "  public static final class " ty " {"
        n = split(t[ty], lines, "\n")
        for (i = 2; i <= n; i++) {
          split(lines[i], a, " "); val = ""
          for (j = 4; j <= length(a); j++) val = val (j > 4 ? " " : "") a[j]
          if (a[1] == "int[]") print "    public static final int[] " a[3] " = " val ";"
          else print "    public static final int " a[3] " = " val ";"
        }
        print "  }"
      }
      print "}"
    }' "$target/android/R.txt" $files > "$out"
done

props=$target/test-classes/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<P
android_resource_apk=$target/android/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
P

# BuildConfig, as the Android build would generate it.
mkdir -p "$gen/${pkg//.//}"
cat > "$gen/${pkg//.//}/BuildConfig.java" <<J
package $pkg;
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String DEFAULT_S3_TARGET_BUCKET = "wallet-status";
}
J

# View binding classes for the layouts, as the Android build generates them.
python3 "$base/tools/viewbinding.py" "$base/src/main/res" "$base/src/main/java" "$gen"
