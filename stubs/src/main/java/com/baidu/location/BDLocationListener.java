/* Stand-in for the Baidu location SDK (package com.baidu.location), native code that cannot run here: only the members this
 * app calls. The location reported is the one set in the SharedPreferences file "baidu_location_standin": keys "latitude"
 * and "longitude" (decimal text), optional "address" and "radius" (metres). Without them a fix reports failure (loc type 62). */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
