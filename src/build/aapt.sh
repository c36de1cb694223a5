#!/bin/bash
# Run by Maven in generate-sources: unpacks each AAR that target/aars holds, puts its
# classes on the class path (androidx test AARs on the test one), and makes R and
# target/resources.ap_ with Debian's aapt from the app's and the AARs' resources.
set -e
cd "$(dirname "$0")/../.."
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for f in $t/aars/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    case $(basename "$f") in
        androidx.*) out=$t/test-classes ;;
        *) out=$t/classes
           [ -d "$d/res" ] && res+=(-S "$d/res")
           pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)") ;;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
