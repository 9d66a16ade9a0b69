#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven fetched into target/aar, puts their
# classes into target/classes, links every res folder with Debian's aapt2 into target/app.apk, writes
# the AARs' R classes and the test_config.properties through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf target/aar-x target/flat target/generated-sources/aapt
mkdir -p target/classes target/flat target/generated-sources/aapt target/test-classes/com/android/tools
packages=()
flats=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar-x/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "$top/$dir/classes.jar")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        "$aapt2" compile --dir "$dir/res" -o "target/flat/$name.zip"
        flats+=(-R "target/flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
"$aapt2" compile --dir src/main/res -o target/flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
"$aapt2" link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A src/main/assets --auto-add-overlay \
    "${flats[@]}" -R target/flat/app.zip \
    --java target/generated-sources/aapt --extra-packages "$extra" -o target/app.apk
# aapt2 writes UTF-8 entry names without the zip's UTF-8 flag, and Robolectric then can't open
# the assets named in Cyrillic: write the apk again, which sets the flag.
python3 - <<'PY'
import zipfile
old = zipfile.ZipFile("target/app.apk")
with zipfile.ZipFile("target/app.apk.new", "w") as new:
    for entry in old.infolist():
        info = zipfile.ZipInfo(entry.filename.encode("cp437").decode("utf-8"), entry.date_time)
        info.compress_type = entry.compress_type
        new.writestr(info, old.read(entry))
PY
mv target/app.apk.new target/app.apk
# The committed R.java keeps the app's ids; public.xml pins them in the apk.
rm -f target/generated-sources/aapt/ru/brivirix/R.java
cat > target/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/target/app.apk
android_custom_package=ru.brivirix
CONF
