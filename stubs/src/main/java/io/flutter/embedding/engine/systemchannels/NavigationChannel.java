/* Stand-in for the Flutter embedding (package io.flutter), whose engine is native code that cannot run here: only the members
 * this app calls. It hosts no Dart code: entrypoints and routes are recorded, channels keep their handlers, nothing runs. */
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {

    private String initialRoute;

    public void setInitialRoute(String route) {
        this.initialRoute = route;
    }

    public String getInitialRoute() {
        return initialRoute;
    }
}
