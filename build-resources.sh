#!/usr/bin/env bash
# Called by the Maven build (pom.xml, generate-sources) from target/: opens each AAR that
# maven-dependency-plugin copied to target/aar, puts its classes in target/classes, and links its
# res/ with the app's res/ and AndroidManifest.xml, making R.java and the resource package.
# Usage: build-resources.sh <project dir> <framework-res.apk> <resource package to write>
set -euo pipefail
base=$1; framework=$2; apk=$3
rm -rf aar-x generated-sources/r
mkdir -p aar-x generated-sources/r classes
res=(); pkgs=()
for aar in aar/*.aar; do
	dir=aar-x/$(basename "$aar" .aar)
	unzip -q -o "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d classes -x 'META-INF/*'
	fi
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	if [ -d "$dir/res" ]; then
		# aapt 1 reads <id name="x"/> only as an item.
		{ grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's#<id name=\("[^"]*"\)\s*/>#<item name=\1 type="id"/>#g'
		res+=(-S "$dir/res")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
	-M "$base/AndroidManifest.xml" -S "$base/res" "${res[@]}" -I "$framework" \
	-J generated-sources/r -F "$apk"
