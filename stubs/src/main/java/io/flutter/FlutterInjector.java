/* Stand-in for the Flutter embedding (package io.flutter), whose engine is native code that cannot run here: only the members
 * this app calls. It hosts no Dart code: entrypoints and routes are recorded, channels keep their handlers, nothing runs. */
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {

    private static final FlutterInjector INSTANCE = new FlutterInjector();
    private final FlutterLoader loader = new FlutterLoader();

    private FlutterInjector() {
    }

    public static FlutterInjector instance() {
        return INSTANCE;
    }

    public FlutterLoader flutterLoader() {
        return loader;
    }
}
