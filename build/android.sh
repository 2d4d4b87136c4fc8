#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars on the class paths and runs Debian's aapt over the app's
# resources and theirs: R.java for the app and each library package, a resources apk, and the file that
# tells Robolectric where the manifest and the resources are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
x=$target/aars-x
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$x" "$gen" && mkdir -p "$x" "$gen" "$target/classes" "$target/test-classes" "$target/fragment-classes"

res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$x/$name
  unzip -qo "$aar" -d "$dir"
  # androidx.fragment stays off the compile class path: with it, synthetic views bind only to AndroidX fragments
  case $name in
    androidx.fragment*) classes=$target/fragment-classes ;;
    androidx.test*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$classes"
  done
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    # aapt v1 rejects AndroidX resources beside the support library's: their R classes come from the list alone
    [[ $name == androidx.* || ! -d $dir/res ]] || res_args+=(-S "$dir/res")
  fi
done

# aapt v1 refuses asset names that are not ASCII (the invite screen's font): those are zipped in after it
assets=() late=()
if [[ -d $base/src/main/assets ]]; then
  rm -rf "$target/assets" && cp -r "$base/src/main/assets" "$target/assets" && assets=(-A "$target/assets")
  while IFS= read -r -d '' f; do late+=("${f#$base/src/main/assets/}"); rm "$target/assets/${f#$base/src/main/assets/}"
  done < <(find "$base/src/main/assets" -type f -name '*[! -~]*' -print0)
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# jar marks their names as UTF-8 in the zip, so that every reader finds them
for f in "${late[@]}"; do jar --update --no-manifest --file "$target/resources.ap_" -C "$base/src/main" "assets/$f"; done

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.selbenex.seemore
EOF
