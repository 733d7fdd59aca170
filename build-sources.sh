#!/usr/bin/env bash
# Temporary, while only part of src/main/java compiles: links the sources that the list file names
# (paths relative to src/main/java, a folder meaning all its .kt/.java files, '#' starts a comment)
# into one staging folder that kotlinc and javac compile. Goes away once the whole tree compiles.
set -euo pipefail
: "${SRC_DIR:?}" "${STAGE_DIR:?}" "${SOURCES_LIST:?}"
rm -rf "$STAGE_DIR"
mkdir -p "$STAGE_DIR"
sed 's/#.*//; s/^[[:space:]]*//; s/[[:space:]]*$//' "$SOURCES_LIST" | while read -r entry; do
  [ -n "$entry" ] || continue
  if [ -d "$SRC_DIR/$entry" ]; then
    find "$SRC_DIR/$entry" -type f \( -name '*.kt' -o -name '*.java' \)
  elif [ -f "$SRC_DIR/$entry" ]; then
    echo "$SRC_DIR/$entry"
  else
    echo "build-sources: no such source: $entry" >&2; exit 1
  fi
done | sort -u | while read -r file; do
  rel=${file#"$SRC_DIR"/}
  mkdir -p "$STAGE_DIR/$(dirname "$rel")"
  ln -s "$file" "$STAGE_DIR/$rel"
done
echo "build-sources: $(find "$STAGE_DIR" -type l | wc -l) sources from $SOURCES_LIST"
