#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes go on the class path) and runs aapt over
# the app's and the libraries' resources, so that R exists for each and Robolectric can read them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
fresh=true
[ -f $T/aars/x/.done ] && [ -z "$(find $T/aars/main $T/aars/test -newer $T/aars/x/.done)" ] && \
  [ -d $T/classes/android/support ] && fresh=false
$fresh && rm -rf $T/aars/x
mkdir -p $T/aars/x $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/x/$(basename "$aar" .aar)
    if $fresh; then
      mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
      [ -f "$d/classes.jar" ] && (cd $out && jar xf "$OLDPWD/$d/classes.jar")
    fi
    if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
rm -rf $T/classes/META-INF
touch $T/aars/x/.done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
