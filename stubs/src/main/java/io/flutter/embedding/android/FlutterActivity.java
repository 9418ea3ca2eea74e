/* Stand-in for the Flutter embedding (package io.flutter), whose engine is native code that cannot run here: only the members
 * this app calls. It hosts no Dart code: entrypoints and routes are recorded, channels keep their handlers, nothing runs. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

/** Creates an engine, lets the subclass configure it, and shows the splash view (or an empty view): no Flutter UI. */
public class FlutterActivity extends Activity {

    static final String EXTRA_INITIAL_ROUTE = "route";

    /** Builds the Intent that opens a FlutterActivity (sub)class with a new engine. */
    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private String initialRoute;

        public NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, activityClass);
            if (initialRoute != null) {
                intent.putExtra(EXTRA_INITIAL_ROUTE, initialRoute);
            }
            return intent;
        }
    }

    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(FlutterActivity.class);
    }

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        String route = getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
        if (route != null) {
            flutterEngine.getNavigationChannel().setInitialRoute(route);
        }
        configureFlutterEngine(flutterEngine);
        SplashScreen splash = provideSplashScreen();
        View content = splash != null ? splash.createSplashView(this, savedInstanceState) : new FrameLayout(this);
        setContentView(content);
    }

    /** Called once with the new engine, before anything is shown. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }
}
