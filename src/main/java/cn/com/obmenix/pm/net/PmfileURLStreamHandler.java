/*
 * Opens every URL given to it as a PmfileURLConnection, passing on the Context it was constructed
 * with, which attachment lookup needs.
 */
package cn.com.obmenix.pm.net;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class PmfileURLStreamHandler extends URLStreamHandler {

    private Context context;

    public PmfileURLStreamHandler(Context context) {
        this.context = context;
    }

    @Override
    public URLConnection openConnection(URL rLUrl) throws IOException {
        return new PmfileURLConnection(context, rLUrl);
    }

}
