/* Stand-in for the Flutter embedding (package io.flutter), whose engine is native code that cannot run here: only the members
 * this app calls. It hosts no Dart code: entrypoints and routes are recorded, channels keep their handlers, nothing runs. */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Keeps the handler of each named channel. */
public class BinaryMessenger {

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public MethodChannel.MethodCallHandler handlerOf(String channel) {
        return handlers.get(channel);
    }
}
