package cn.com.obmenix.pm.webserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

public class ShareFileServer extends NanoHTTPD {
    public ShareFileServer() {
        super(65501);
    }

    // Serves the local file named by the "path" query parameter as a download
    @Override
    public Response serve(IHTTPSession session) {
        Map<String, List<String>> parms = session.getParameters();
        if (parms.get("path") == null) {
            return newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not Found");
        } else {
            try {
                String path = parms.get("path").get(0);
                File file = new File(path);

                FileInputStream inputstream = new FileInputStream(file);
                Response res = NanoHTTPD.newChunkedResponse(Response.Status.OK, "application/octet-stream", inputstream);
                res.addHeader("Content-Disposition", "attachment; filename=" + file.getName());
                return res;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not Found");
            }
        }
    }
}
