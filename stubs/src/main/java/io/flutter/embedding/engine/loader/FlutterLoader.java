/* Stand-in for the Flutter embedding (package io.flutter), whose engine is native code that cannot run here: only the members
 * this app calls. It hosts no Dart code: entrypoints and routes are recorded, channels keep their handlers, nothing runs. */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {

    /** Where the compiled Dart bundle would be; the stand-in ships none. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
