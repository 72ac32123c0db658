#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: puts the unpacked AARs' classes on the class
# path (target/classes), merges their assets, and links the app's and the AARs' resources with
# Debian's aapt, which writes R for it.avis.toscana, it.avis.sdk and every library package.
# It also writes Robolectric's test_config.properties, pointing it at what was linked.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
res=(-S src/main/res)
pkgs=it.avis.sdk
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for file in "$T"/aar/*.aar; do
	aar=${file%.aar}
	[ "$file" -nt "$aar" ] && rm -rf "$aar" && unzip -qo "$file" -d "$aar"
	[ -f "$aar/classes.jar" ] && unzip -qqo "$aar/classes.jar" -d "$T/classes"
	for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && unzip -qqo "$lib" -d "$T/classes"; done
	[ -d "$aar/assets" ] && cp -r "$aar/assets/." "$T/assets/"
	# support-compat brings only classes that iconify and maps-utils call; its res clash with androidx
	if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && [[ $aar != */support-compat ]]; then
		res+=(-S "$aar/res")
		pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
	fi
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-A "$T/assets" -I "$FRAMEWORK" --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=it.avis.toscana
PROPS
