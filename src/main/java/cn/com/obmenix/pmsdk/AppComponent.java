/*
 * Holds the app's id, secret, token, version, bridge and extra string settings as static fields
 * that any code in the process can read or set.
 */
package cn.com.obmenix.pmsdk;

import java.util.HashMap;
import java.util.Map;

public class AppComponent {

    public static String appId;
    public static String appSecret;
    public static String appToken;
    public static String appVersion;
    public static IAppBridge bridge; // bridge with a app.
    public static Map<String, String> extras = new HashMap<>();

}
