#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): puts the AARs' classes on the class paths,
# runs Debian's aapt for R.java and one resource APK per app target, and writes Robolectric's
# test_config.properties for each target. Usage: android.sh <build directory>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
main=$base/src/main
framework=/usr/share/android-framework-res/framework-res.apk
targets="staff:com.droid.mobile.jonasapp member:com.droid.mobile.clubhouseonline posonbrowser:com.droid.mobile.posonbrowser"

rm -rf "$out/aars" "$out/test-aar-classes" "$out/test-config"
mkdir -p "$out/aars" "$out/classes" "$out/test-aar-classes" "$out/generated-sources/r" "$out/apk"

# unpack <aar> <classes folder>: its classes into the folder; prints its res folder and R package
unpack() {
  local aar=$1 dest=$2 dir
  dir=$out/aars/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_dirs+=("-S" "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}

res_dirs=()
packages=()
runtime=$(tr ':' '\n' < "$out/aars-runtime.txt")
for aar in $runtime; do unpack "$aar" "$out/classes"; done
for aar in $(tr ':' '\n' < "$out/aars-test.txt"); do
  grep -qxF "$aar" <<<"$runtime" || unpack "$aar" "$out/test-aar-classes" >/dev/null
done
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$main/assets" ] && assets=("-A" "$main/assets")
aapt_args=(package -f --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" -I "$framework"
           -S "$main/res" "${res_dirs[@]}" "${assets[@]}")

aapt "${aapt_args[@]}" -m -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/apk/base.ap_"
for target in $targets; do
  name=${target%%:*} package=${target#*:}
  aapt "${aapt_args[@]}" --rename-manifest-package "$package" -F "$out/apk/$name.ap_"
  mkdir -p "$out/test-config/$name/com/android/tools"
  cat > "$out/test-config/$name/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$out/apk/$name.ap_
android_custom_package=com.galtelio.jonasapp
PROPS
done

# The stand-in server's certificate for localhost, which the test JVMs trust (surefire's argLine).
if [ ! -f "$out/standin.p12" ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$out/standin.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi
