/* Stand-in for the Flutter embedding (package io.flutter), whose engine is native code that cannot run here: only the members
 * this app calls. It hosts no Dart code: entrypoints and routes are recorded, channels keep their handlers, nothing runs. */
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/** What the activity shows while the engine would start. */
public interface SplashScreen {
    View createSplashView(Context context, Bundle savedInstanceState);
}
