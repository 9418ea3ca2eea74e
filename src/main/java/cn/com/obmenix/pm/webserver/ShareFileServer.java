/*
 * Serves shared local files over HTTP through NanoHTTPD on fixed port 65501. Other code adds path
 * strings to the static synchronized set sharedPaths, and serve answers only for a "path" query
 * value found there. A listed file is streamed as a download.
 */
package cn.com.obmenix.pm.webserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareFileServer extends NanoHTTPD {
    // The paths a share screen has offered; no other file is served
    public static final Set<String> sharedPaths = Collections.synchronizedSet(new HashSet<String>());

    public ShareFileServer() {
        super(65501);
    }

    // Serves the shared local file named by the "path" query parameter as a download
    @Override
    public Response serve(IHTTPSession session) {
        Map<String, List<String>> parms = session.getParameters();
        // Only the first "path" value is checked. A missing parameter or an unlisted path gets 404
        // before the file system is touched, and the set lookup is an exact string match.
        if (parms.get("path") == null || !sharedPaths.contains(parms.get("path").get(0))) {
            return newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not Found");
        } else {
            try {
                String path = parms.get("path").get(0);
                File file = new File(path);

                FileInputStream inputstream = new FileInputStream(file);
                // A chunked response needs no file length up front, and NanoHTTPD reads the stream
                // while it sends.
                Response res = NanoHTTPD.newChunkedResponse(Response.Status.OK, "application/octet-stream", inputstream);
                // Only the last path segment is used as the download name, so a path like
                // /a/b/report.txt is saved as report.txt.
                res.addHeader("Content-Disposition", "attachment; filename=" + file.getName());
                return res;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A listed path whose file no longer exists also gets 404.
                return newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not Found");
            }
        }
    }
}
