#!/bin/bash
# Starts the app under Robolectric (its host here): builds, then runs cn.com.obmenix.pm.StartApp
# (src/test/java), which creates the Application from the manifest, launches the launcher activity
# and follows the screens it starts, printing their texts and saving PNGs under target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
if [ ! -f target/classes/cn/com/obmenix/pm/PmApp.class ] || [ ! -f target/classes/cn/com/obmenix/pm/ui/activity/PmSplashActivity.class ]; then
  n=$(grep -c '<exclude>' pom.xml)
  echo "The app can't start yet: PmApp (the Application) or PmSplashActivity (the launcher) is not in the build;"
  echo "about $n files of the first commit still don't compile (pom.xml, not-yet-compiling list; README)."
  exit 1
fi
REPO=$(mvn -q help:evaluate -Dexpression=settings.localRepository -DforceStdout)
java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$REPO" "$@" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore cn.com.obmenix.pm.StartApp
