/*
 * Runs a local ShareFileServer as a foreground service and publishes its URL through RxBus.
 * startShareService sends startService, which replaces any existing server, starts a new one, sets
 * the static running flag and shareUrl, and posts the URL under tag_file_share_server, or an empty
 * string if starting fails. stopShareService and the notification's close button send doneService,
 * which stops the service; onDestroy then clears running and stops the server.
 */
package cn.com.obmenix.pm.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.webserver.ShareFileServer;

import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.utils.network.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;

public class ShareFileService extends Service {

    /**
     * True from a successful server start until onDestroy; stopShareService checks it so it does
     * not start the service just to stop it.
     */
    public static boolean running;
    /**
     * The last URL posted on RxBus; empty until a server has started.
     */
    public static String shareUrl = "";
    public ShareFileServer server;

    public static void startShareService(Context context) {
        Intent intent = new Intent(context, ShareFileService.class);
        intent.setAction("startService");
        context.startService(intent);
    }

    public static void stopShareService(Context context) {
        if (running) {
            Intent intent = new Intent(context, ShareFileService.class);
            intent.setAction("doneService");
            context.startService(intent);
        }
    }

    /**
     * The notification's close button uses this to deliver doneService back to onStartCommand;
     * FLAG_UPDATE_CURRENT reuses request code 0.
     */
    public final PendingIntent createDoneIntent() {
        Intent intent = new Intent(this, getClass());
        intent.setAction("doneService");
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "startService":
                        startServer(intent);
                        break;
                    case "doneService":
                        stopSelf();
                        break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public final void startServer(Intent intent) {

        // A repeated start stops the old server first, so only one ShareFileServer is running at a
        // time.
        if (server != null) {
            if (server.isAlive()) {
                server.stop();
            }
        }

        server = new ShareFileServer();
        InetAddress address = NetworkUtils.getLocalInetAddress();

        // Without a local address there is no URL to share, so the service stops and nothing is
        // posted.
        if (address != null) {
            try {
                server.start();

                running = true;

                showForegroundNotification(getString(R.string.share_file_service_notify_desc));

                shareUrl = String.format("http://%s:65501/file", address.getHostAddress());

                RxBus.get().withKey("tag_file_share_server").send(shareUrl);
            } catch (IOException e) {
                // If the server fails to start, the service stops and posts an empty string so
                // subscribers know there is no URL.
                stopSelf();
                RxBus.get().withKey("tag_file_share_server").send("");
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Shows an ongoing high-priority notification on channel CHANNEL_WEB with a close action; each
     * call reuses id 1122, so later calls replace the text of the same foreground notification.
     */
    public final void showForegroundNotification(String contentText) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_WEB")
                .setSmallIcon(R.drawable.ic_server_24)
                .setOngoing(true)
                .setContentTitle(getString(R.string.app_name_))
                .setContentText(contentText);

        builder.addAction(R.drawable.ic_close_24, getString(R.string.operation_close), createDoneIntent());

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        startForeground(1122, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service goes to the foreground with the waiting text as soon as it is created,
        // before any start command; startServer later replaces that text.
        showForegroundNotification(getString(R.string.share_file_service_notify_waiting));

        // The toast is posted to a Handler on the main looper.
        new Handler(Looper.getMainLooper()).post(this::showToast);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // running is cleared before the server stops, so a later stopShareService sends no further
        // doneService.
        running = false;

        if (server != null) {
            if (server.isAlive()) {
                server.stop();
            }
        }
    }

    private void showToast()
    {
        Toast.makeText(this, getString(R.string.share_file_service_toast_msg),
                Toast.LENGTH_SHORT).show();
    }
}
