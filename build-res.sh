#!/usr/bin/env bash
# Builds the resource package that Robolectric loads (Debian's aapt): pins every resource in res/
# to the id that the first commit's R.java gives it, and fails when an id aapt assigns differs.
set -euo pipefail
cd "$(dirname "$0")"
out=${1:-target}
R=src/main/java/com/ex/satinfo/R.java
rm -rf "$out/res" "$out/gen"
mkdir -p "$out/gen"
cp -r res "$out/res"
ids() { awk '/public static final class/ { t = $5 } /public static final int [A-Za-z0-9_]+=0x/ { split($5, a, "="); sub(";", "", a[2]); print t, a[1], a[2] }' "$1" | sort; }
ids "$R" > "$out/r-ids.txt"
{
	find res -type f | sed -E 's#^res/([a-z]+)[^/]*/([^.]+)\..*#\1 \2#'
	grep -ohE '<(attr|color|string|style|dimen) name="[^"]+"' res/values*/*.xml | sed -E 's#<([a-z]+) name="([^"]+)"#\1 \2#'
	grep -rohE '@\+id/[A-Za-z0-9_]+' res | sed 's#@+id/#id #'
} | sort -u > "$out/defined.txt"
pinned=$(awk 'NR == FNR { d[$1 " " $2] = 1; next } d[$1 " " $2]' "$out/defined.txt" "$out/r-ids.txt")
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	echo "$pinned" | awk '{ printf "\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }'
	echo "$pinned" | awk '$1 == "id" { printf "\t<item type=\"id\" name=\"%s\"/>\n", $2 }'
	echo '</resources>'
} > "$out/res/values/public.xml"
aapt package -f -M AndroidManifest.xml -S "$out/res" -A assets \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out/satinfo.ap_" -J "$out/gen"
wrong=$(ids "$out/gen/R.java" | comm -23 - "$out/r-ids.txt")
if [ -n "$wrong" ]; then
	echo "Resource ids differ from R.java (type name id):" >&2
	echo "$wrong" >&2
	exit 1
fi
