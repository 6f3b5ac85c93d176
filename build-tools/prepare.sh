#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs into the class path, builds the timetable database
# asset from its SQL source, and has Debian's aapt make R and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/assets $T/generated-sources/r

unpack() { # aar, class output folder
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

res_args=(); packages=()
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    d=$T/aar/$(basename "$aar" .aar)
    if [ -d "$d/res" ]; then
        # Three fixes aapt 1 needs on library resources (never on the project's own files).
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
        if [ -s "$d/R.txt" ]; then
            mkdir -p "$d/res/values"
            { echo '<resources>'; awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"; echo '</resources>'; } \
                > "$d/res/values/aapt_ids.xml"
        fi
        res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" $T/test-classes
done

cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/RTT_Kol_Db < src/main/db/RTT_Kol_Db.sql

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.syrefen.rttkolkata
PROPS
touch $T/aapt-ok
