/*
 * Serves a message attachment's local file as a URLConnection, even while that file is still being
 * written. getContentLength takes the size from the Message.Attachment found for the URL.
 * getInputStream returns a DownloadInputStream, which finds the file through AppClient's message
 * and attachment managers. That stream waits up to about 20 seconds for the file to appear, then
 * blocks reads until enough bytes exist to fill the request or reach the expected size.
 */
package cn.com.obmenix.pm.net;

import android.content.Context;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.AppClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.net.URLConnection;

public class PmfileURLConnection extends URLConnection {

    private final Context context;

    public PmfileURLConnection(Context context, URL rLUrl) {
        super(rLUrl);
        this.context = context;
    }

    @Override
    public int getContentLength() {
        // Falls back to the default length when no attachment matches the URL.
        Message.Attachment attachment = Message.Attachment.fromUrl(context, url);
        if (attachment != null) {
            return attachment.size;
        } else {
            return super.getContentLength();
        }
    }

    @Override
    public void connect() throws IOException {
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call opens a separate stream with its own file position.
        return new DownloadInputStream(context, getURL());
    }

    public static class DownloadInputStream extends InputStream {

        /**
         * file stays null when no attachment matches, and both read methods then return -1
         * immediately.
         */
        File file;
        FileInputStream fis;
        boolean missing = false;
        /**
         * The attachment's expected total size; reads wait for the file to grow toward it.
         */
        long size;

        public DownloadInputStream(Context context, URL theURL) {
            Message.Attachment attachment = Message.Attachment.fromUrl(context, theURL);
            if (attachment == null) {
                missing = true;
                return;
            }
            size = attachment.size;
            file = AppClient.getInstance().getAttachmentManager().getAttachmentFile(AppClient.getInstance().getMessageManager().getMessage(attachment.msgId));
        }

        @Override
        public void close() throws IOException {
            if (fis != null) fis.close();
        }

        /**
         * Polls once a second, sleeping at most 20 times (about 20 s). An interrupt restores the
         * thread's interrupt flag and stops waiting. If the file never appears, fis stays null and
         * the caller's read returns -1.
         */
        public void waitForFile() throws FileNotFoundException {
            int countdown = 20;
            while (fis == null) {
                if (file.exists()) {
                    fis = new FileInputStream(file);
                    break;
                }
                if (countdown > 0) {
                    try {
                        Thread.sleep(1000);
                        countdown -= 1;
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {

            if (file == null) return -1;
            if (fis == null) waitForFile();
            if (fis == null) return -1;
            // Sleeps in 500 ms steps until at least length bytes, or the rest of the file, can be
            // read, so each call returns a full buffer unless the end of the file is reached.
            while (!missing && ((fis.available()) < Math.min(length, size - fis.getChannel().position()))) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            int c = fis.read(buffer, offset, length);
            return c;
        }

        @Override
        public int read() throws IOException {
            if (file == null) return -1;
            if (fis == null) waitForFile();
            if (fis == null) {
                return -1;
            }
            // Blocks while no byte is available and the position is still below the expected size;
            // at that size it falls through and fis.read returns -1 at end of file.
            while (!missing && (fis.available() < 1) && fis.getChannel().position() < size) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            int c = fis.read();
            return c;
        }

    }

}
