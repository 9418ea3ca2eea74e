/* Stand-in for the Flutter embedding (package io.flutter), whose engine is native code that cannot run here: only the members
 * this app calls. It hosts no Dart code: entrypoints and routes are recorded, channels keep their handlers, nothing runs. */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {

    /** Which Dart function of which bundle to run. */
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private final BinaryMessenger messenger = new BinaryMessenger();
    private DartEntrypoint executed;

    /** Records the entrypoint; no Dart code runs here. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.executed = entrypoint;
    }

    public boolean isExecutingDart() {
        return executed != null;
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
