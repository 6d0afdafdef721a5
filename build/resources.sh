#!/usr/bin/env bash
# Resource step of the build: puts the classes of the AAR dependencies ($out/classpath.txt) on the class path, then has
# Debian's aapt package the manifest, res/ and assets/ into $out/soltarex.apk, giving every
# resource that res/ defines the id that the committed src/main/java/soltarex/app/R.java names.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
out=${1:-target}
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
res=$out/res
rm -rf "$res" $out/aar && mkdir -p "$res/values" $out/aar $out/classes $out/test-classes
cp -r src/main/res/. "$res/"
for aar in $(tr ':' ' ' < $out/classpath.txt); do
  [[ $aar == *.aar ]] || continue
  dest=$out/classes; [[ $aar == */androidx/test/* ]] && dest=$out/test-classes
  unzip -qo "$aar" classes.jar -d $out/aar && { unzip -qo $out/aar/classes.jar -d $dest -x "META-INF/*" >/dev/null || [ $? = 11 ]; }
  rm -f $out/aar/classes.jar
done

# what res/ defines, as "type name" lines
{
  for dir in src/main/res/*/; do
    type=$(basename "$dir"); type=${type%%-*}
    [ "$type" = values ] && continue
    for f in "$dir"*; do n=$(basename "$f"); echo "$type ${n%%.*}"; done
  done
  cat src/main/res/values*/*.xml | tr '\n' ' ' | grep -oE '<(string|color|dimen|style|attr|string-array|integer-array|array|bool|integer|item type="[a-z]+")[^>]* name="[^"]+"' \
    | sed -E 's/<(string-array|integer-array)/<array/; s/<item type="([a-z]+)"/<\1/; s/^<([a-z]+)[^>]* name="([^"]+)"$/\1 \2/'
} | sort -u > $out/res-defined.txt

# R.java's numbers for those resources, and every id of R.java declared
awk -v out="$out" -v defined=$out/res-defined.txt '
  BEGIN { while ((getline l < defined) > 0) have[l] = 1
          print "<resources>" > out "/res/values/public.xml"
          print "<resources>" > out "/res/values/ids.xml" }
  /static final class/ { type = $5 }
  /static final int [A-Za-z_0-9]+ *= *[0-9]+;/ && type != "styleable" {
    name = $5; sub(/=.*/, "", name); v = $0; sub(/.*= */, "", v); sub(/;.*/, "", v)
    if (type == "id") print "  <item type=\"id\" name=\"" name "\"/>" > out "/res/values/ids.xml"
    if (type == "id" || (type " " name) in have)
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, v > out "/res/values/public.xml"
  }
  END { print "</resources>" > out "/res/values/public.xml"; print "</resources>" > out "/res/values/ids.xml" }
' src/main/java/soltarex/app/R.java

aapt package -f -M src/main/AndroidManifest.xml -S "$res" -A src/main/assets -I "$framework" -F $out/soltarex.apk
