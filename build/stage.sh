#!/usr/bin/env bash
# Copies the sources of the parts in the build into one folder that the compilers read.
# usage: stage.sh <parts: comma list, or "default" for build/parts.txt> <out folder> [pending: yes stages the '-' folders too]
# Main sources: the files directly in each folder of build/<part>.txt, less its '!' lines.
# Tests: src/test/host (always) and src/test/<part> of each part built.
set -euo pipefail
cd "$(dirname "$0")/.."
parts=$1; out=$2; pending=${3:-no}
[ "$parts" = default ] && parts=$(grep -v '^#' build/parts.txt | tr '\n' ',')
rm -rf "$out/main" "$out/test"; mkdir -p "$out/main" "$out/test"
if [ -d src/test/host ]; then cp -r src/test/host/. "$out/test/"; fi
for part in ${parts//,/ }; do
  [ -n "$part" ] || continue
  list=build/$part.txt
  [ -f "$list" ] || { echo "no part list $list" >&2; exit 1; }
  while read -r line; do
    case $line in ''|'#'*|'!'*) continue;; -*) [ "$pending" = yes ] || continue; line=${line#-};; esac
    mkdir -p "$out/main/$line"
    find "src/main/java/$line" -maxdepth 1 -type f \( -name '*.kt' -o -name '*.java' \) -exec cp -p {} "$out/main/$line/" \;
  done < "$list"
  for left in $(sed -n 's/^!//p' "$list"); do rm -f "$out/main/$left"; done
  if [ -d "src/test/$part" ]; then cp -r "src/test/$part/." "$out/test/"; fi
done
echo "staged parts: $parts ($(find "$out/main" -type f | wc -l) files)"
