#!/bin/bash
# Whole-tree compile check (no staging list): Kotlin, then every Java file, with R from src/main/res.
# Usage: tools/check.sh <name>   -> errors in /tmp/check-<name>/errors.txt, a count per file on stdout.
# Leaves /work/main/target alone.
NAME=${1:-check}
OUT=/tmp/check-$NAME
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$OUT"
cd "$ROOT"
rm -rf "$OUT/kotlin-classes" "$OUT/javac-out"
mvn -B -o -Dwhole -Dbuild.dir="$OUT" dependency:build-classpath -DincludeScope=compile \
  -Dmdep.outputFile="$OUT/cp.txt" > "$OUT/cp.log" 2>&1 || { echo "class path failed: $OUT/cp.log"; exit 1; }
# generate-sources (R) and the Kotlin compile; Kotlin errors do not stop the Java check: the Kotlin
# files with errors are left out of a second Kotlin compile, so that javac sees the others' classes
mvn -B -o -Dwhole -Dbuild.dir="$OUT" process-sources > "$OUT/kotlin.log" 2>&1
grep -E '^\[ERROR\] .*\.kt: \(' "$OUT/kotlin.log" > "$OUT/kotlin-errors.txt"
cp "$OUT/kotlin-errors.txt" "$OUT/kotlin-left-out.txt"
for round in 1 2 3; do
  [ -s "$OUT/kotlin-left-out.txt" ] || break
  sed -E 's/^\[ERROR\] (file:\/\/)?([^:]+\.kt): .*/\2/' "$OUT/kotlin-left-out.txt" | sed "s|^$OUT/ksrc/|$ROOT/src/main/java/|" >> "$OUT/kotlin-files.txt"
  rm -rf "$OUT/ksrc" "$OUT/kotlin-classes" && cp -r src/main/java "$OUT/ksrc"
  sort -u "$OUT/kotlin-files.txt" | sed "s|^$ROOT/src/main/java/|$OUT/ksrc/|" | xargs rm -f
  mvn -B -o -Dwhole -Dbuild.dir="$OUT" -Dapp.src="$OUT/ksrc" process-sources > "$OUT/kotlin2.log" 2>&1
  grep -E '^\[ERROR\] .*\.kt: \(' "$OUT/kotlin2.log" > "$OUT/kotlin-left-out.txt"
  sed "s|$OUT/ksrc/|$ROOT/src/main/java/|" "$OUT/kotlin-left-out.txt" >> "$OUT/kotlin-errors.txt"
done
rm -f "$OUT/kotlin-files.txt"
if grep -q 'aapt2\|error: resource\|error: failed' "$OUT/kotlin.log"; then
  echo "--- resource link errors (first 20):"; grep -E 'error' "$OUT/kotlin.log" | grep -v '^\[' | head -20
fi
sed -E 's/^\[ERROR\] (file:\/\/)?([^:]+\.kt): \(([0-9]+), [0-9]+\) (.*)$/\2:\3: error: \4/' "$OUT/kotlin-errors.txt" | sed "s|^$ROOT/||" > "$OUT/errors.txt"
find src/main/java stubs/java -name '*.java' 2>/dev/null > "$OUT/sources.txt"
mkdir -p "$OUT/javac-out"
javac -J-Xmx4g -d "$OUT/javac-out" -cp "$OUT/kotlin-classes:$OUT/classes:$(cat "$OUT/cp.txt")" --release 17 -encoding UTF-8 -nowarn \
  -proc:none -Xmaxerrs 1000000 @"$OUT/sources.txt" > "$OUT/javac.log" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' "$OUT/javac.log" | sed "s|^$ROOT/||" >> "$OUT/errors.txt"
# javac stops before its flow checks while any file has symbol errors: once more without those files
grep -E '^[^ ].*\.java:[0-9]+: error:' "$OUT/javac.log" | cut -d: -f1 | sort -u > "$OUT/failed.txt"
if [ -s "$OUT/failed.txt" ]; then
  grep -vxF -f "$OUT/failed.txt" "$OUT/sources.txt" > "$OUT/sources2.txt"
  rm -rf "$OUT/javac-out" && mkdir -p "$OUT/javac-out"
  javac -J-Xmx4g -d "$OUT/javac-out" -cp "$OUT/kotlin-classes:$OUT/classes:$(cat "$OUT/cp.txt")" --release 17 -encoding UTF-8 \
    -nowarn -proc:none -Xmaxerrs 1000000 @"$OUT/sources2.txt" > "$OUT/javac2.log" 2>&1
  grep -E '^[^ ].*\.java:[0-9]+: error:' "$OUT/javac2.log" | grep -v 'cannot find symbol\|does not exist' | sed "s|^$ROOT/||" >> "$OUT/errors.txt"
fi
echo "errors: $(wc -l < "$OUT/errors.txt")  (Kotlin: $(wc -l < "$OUT/kotlin-errors.txt"))  -> $OUT/errors.txt"
cut -d: -f1 "$OUT/errors.txt" | sort | uniq -c | sort -rn | head -${TOP:-40}
