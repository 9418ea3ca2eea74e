#!/bin/bash
# Rewrites the pom's list of files that don't compile yet: runs ../shared/tools/compilable.py over
# src/main/java and the stand-ins (stubs/src/main/java) with the generated R and Glide's generated
# sources always compiled, after `mvn -q generate-sources` has run. GlideApp, which the build's
# javac gets from Glide's annotation processor (PmGlideModule), is written first into
# target/glide-gen by a processor-only pass, so that its users count as compiling.
set -euo pipefail
cd "$(dirname "$0")/.."
ALWAYS=(--always target/generated-sources/r --always target/glide-gen)
# candidates: both roots less the hand-written R tables (aapt's R holds the same values),
# linked into target/candidates so that compilable.py sees only them
rm -rf target/candidates
for root in src/main/java stubs/src/main/java; do
  (cd $root && find . -name '*.java' | grep -vE '/R(\$[a-z]+)?\.java$' | while read -r f; do
    mkdir -p "$OLDPWD/target/candidates/$(dirname "$f")"; ln -s "$PWD/$f" "$OLDPWD/target/candidates/$f"; done)
done
CP="$(cat target/cp.txt):target/classes"
GLIDE=$(tr ':' '\n' < target/cp.txt | grep '/glide/annotations/' | head -n1)
rm -rf target/glide-gen target/glide-out; mkdir -p target/glide-gen target/glide-out
javac -proc:only -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 0 -cp "$CP" -d target/glide-out -s target/glide-gen \
  -processorpath "$HOME/.m2/repository/com/github/bumptech/glide/compiler/4.12.0/compiler-4.12.0.jar:$GLIDE" \
  $(find target/generated-sources/r target/candidates -name '*.java') > /dev/null 2>&1 || true
python3 ../shared/tools/compilable.py --cp "$CP" \
  --src target/candidates "${ALWAYS[@]}" --out target/compiles.txt --errors target/compile-errors.txt "$@"
sed 's|^target/candidates/||' target/compiles.txt.excluded | sort |
  sed 's|.*|            <exclude>&</exclude>|' > target/excludes.xml
python3 - <<'PY'
import re
pom = open('pom.xml').read()
ex = open('target/excludes.xml').read()
pom = re.sub(r'(<!-- BEGIN not-yet-compiling[^\n]*\n).*?(\s*<!-- END not-yet-compiling -->)',
             lambda m: m.group(1) + ex.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
PY
echo "compiles: $(wc -l < target/compiles.txt), left out: $(wc -l < target/excludes.xml)"
