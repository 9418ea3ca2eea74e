#!/bin/bash
# Starts the app under Robolectric (its host here): builds, then runs cn.com.obmenix.pm.StartApp
# (src/test/java): the Application from the manifest, the launcher activity as Android starts it,
# the app pointed at the stand-in server (stubs/) through its own setting screen, and the login
# of the given user (default: seeded phone 13800000001, password 123456). Each screen's texts are
# printed and a PNG of it saved under target/screens/.
#   bash tools/start.sh [phone [password]]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
if [ ! -f target/classes/cn/com/obmenix/pm/PmApp.class ] || [ ! -f target/classes/cn/com/obmenix/pm/ui/activity/PmSplashActivity.class ]; then
  n=$(grep -c '<exclude>' pom.xml)
  echo "The app can't start yet: PmApp (the Application) or PmSplashActivity (the launcher) is not in the build;"
  echo "about $n files of the first commit still don't compile (pom.xml, not-yet-compiling list; README)."
  exit 1
fi
# Maven may wrap what it prints in colour codes: the path is taken plain, and must be a folder that exists
# (a path with codes left in it would be a new folder in the work tree, where Robolectric would write)
REPO=$(mvn -q -B help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g' | tr -cd '[:print:]')
if [[ "$REPO" != /* || ! -d "$REPO" ]]; then
  echo "Maven's local repository is not a folder here: '$REPO'"
  exit 1
fi
java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$REPO" \
  -Dstart.phone="${1:-13800000001}" -Dstart.password="${2:-123456}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore cn.com.obmenix.pm.StartApp
