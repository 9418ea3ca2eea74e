/* Stand-in for the Huawei HMS push SDK (package com.huawei.hms.push), which cannot run here: only the members this app calls.
 * Nothing registers with a push server or delivers by itself; the service callbacks run when something starts them. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onDeletedMessages() {
    }

    public void onTokenError(Exception e) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
