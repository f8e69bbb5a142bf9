#!/usr/bin/env bash
# Run by the pom (generate-sources) after the AARs are copied into target/aar-files:
#  1. unpacks them into target/aars, puts each AAR's classes on the class path (unzips classes.jar and libs/*.jar into target/classes;
#     androidx.test's into target/test-classes),
#  2. copies each AAR's res/ under target/aar-res with the fixes Debian's aapt v1 needs,
#  3. runs aapt over src/main/res, the AARs' res and src/main/assets: R for the app and every library package
#     (target/generated-sources/r) and target/resources.ap_,
#  4. writes com/android/tools/test_config.properties for Robolectric,
#  5. builds the native_lib stand-in (stubs/native) into target/native.
# Usage: prepare-android.sh JAVA_HOME
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
java_home=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

stamp=$target/aars/.prepared
if [ ! -e "$stamp" ] || [ -n "$(find "$target/aar-files" -newer "$stamp" -print -quit)" ]; then
  rm -rf "$target/aar-res" "$target/aars"; mkdir -p "$target/aar-res" "$target/aars"
  for aar in "$target"/aar-files/*.aar; do
    unzip -qo "$aar" -d "$target/aars/$(basename "$aar" .aar)"
  done
  for dir in "$target"/aars/*/; do
    name=$(basename "$dir")
    case "$name" in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
      mkdir -p "$target/aar-res/$name"
      cp -r "$dir/res" "$target/aar-res/$name/res"
      echo "$pkg" > "$target/aar-res/$name/package"
    fi
  done
  res_dirs=("$target"/aar-res/*/res)
  # aapt v1 cannot read resources qualified for API 30 and above
  find "$target/aar-res" -maxdepth 3 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
  # <macro> elements: collect their values, drop them, and put the values in place of @macro/ references
  perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' \
    $(find "${res_dirs[@]}" -name '*.xml') > "$target/aar-res/macros.tsv"
  find "${res_dirs[@]}" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { local $/ = "\n"; open my $m, "<", "'"$target"'/aar-res/macros.tsv"; %mac = map { chomp; split /\t/, $_, 2 } <$m>; }
    s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
    s/\@macro\/([A-Za-z0-9_]+)/$mac{$1}/g;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<dimen name="m3_fab_corner_size">30%<\/dimen>/<item name="m3_fab_corner_size" type="dimen" format="fraction">30%<\/item>/;
    s/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/<attr name="$1"\/>/g;
    s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;'
  find "${res_dirs[@]}" -path '*/layout*' -name '*.xml' -print0 | xargs -0 perl -pi -e 's/"\@id\//"\@+id\//g'
  touch "$stamp"
fi

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar-res/*/; do
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(cat "$dir/package")")
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx org.brividex.android | paste -sd: -)
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" -I "$framework" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=org.brividex.android
EOF

if [ -f "$base/stubs/native/native_lib.c" ]; then
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$target/native/libnative_lib.so" \
    "$base/stubs/native/native_lib.c" -lcrypto -lpthread
fi
