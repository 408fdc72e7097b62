#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs Debian's aapt
# over the app's res and theirs: R.java for every package and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
O=${AAPT_OUT:-$T}
APP_PACKAGES=com.belrazo.sdk:com.belrazo.core:com.radaee.viewlib
mkdir -p $T/classes $T/test-classes $O/generated-sources/aapt $O/aapt

unpack() { # $1 folder of AARs, $2 classes folder
  [ -d "$1" ] || return 0
  find "$1" -name '*.aar' | sort | while read -r aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
    stamp=$2/.aars/$(echo "${dir#$1/}" | tr / _)
    if [ ! -f "$stamp" ]; then
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
      done
      mkdir -p "$2/.aars" && touch "$stamp"
    fi
  done
}
unpack $T/aars $T/classes
unpack $T/aars-test $T/test-classes

# Library res in dependency:tree order, the app's first.
res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
pkgs=$APP_PACKAGES
declare -A seen=()
while read -r ga; do
  for dir in $T/aars/${ga//.//}/*/*/; do
    dir=${dir%/}
    [ -d "$dir/res" ] || continue
    if [ -n "${seen[$dir]:-}" ]; then continue; fi
    seen[$dir]=1
    if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
    # androidx's res repeat the support library's under other formats: their R takes the support ones.
    case $dir in $T/aars/androidx/*) ;; *) res+=(-S "$dir/res") ;; esac
    if [ -s "$dir/R.txt" ]; then
      p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      case ":$pkgs:" in *":$p:"*) ;; *) pkgs=$pkgs:$p ;; esac
    fi
  done
done < <(grep -oE '[a-zA-Z0-9_.-]+:[a-zA-Z0-9_.-]+:aar' $T/deptree.txt | sed 's/:aar$//; s|:|/|')
# Installed as com.evrizo.mobile.android.uno, the package that the code names; R stays in com.evrizo.mobile.android.
sed 's/package="com.evrizo.mobile.android"/package="com.evrizo.mobile.android.uno"/' src/main/AndroidManifest.xml > $O/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $O/aapt/AndroidManifest.xml --custom-package com.evrizo.mobile.android \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J $O/generated-sources/aapt -F $O/aapt/resources.ap_ \
  --output-text-symbols $O/aapt
