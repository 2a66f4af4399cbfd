#!/usr/bin/env bash
# Paso de compilacion: abre los AAR copiados por Maven, pone sus clases en target/classes,
# genera R.java con aapt (recursos propios y de cada AAR) y el paquete de recursos que
# Robolectric carga a traves de com/android/tools/test_config.properties.
# Uso: build/aapt.sh <target> <framework-res.apk>
set -euo pipefail
T=$1
FW=$2
B=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=()
PKGS=()
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  mkdir -p "$d"
  unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  # androidx.cardview trae su R.java en las fuentes del proyecto
  if [ "$pkg" != "androidx.cardview" ]; then PKGS+=("$pkg"); fi
done
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/taquilla.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/taquilla.ap_
android_custom_package=com.example.edwingaleano.taquilla
PROPS
