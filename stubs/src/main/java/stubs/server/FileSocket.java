/* Stand-in for the app's server (its backend): the file socket (upload / dl_from) the app's attachments use. */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One file per connection, framed as the app writes it:
 * upload: "upload", BE32 path length, path, BE32 size, the bytes, "end" → the server answers "ok".
 * download: "dl_from", BE32 length + owner id, BE32 length + path, BE32 offset → the server answers
 * BE32 total size, the bytes from the offset, then "end" (a size of 0 when the file is unknown).
 */
public class FileSocket {

    private final Store store;
    private ServerSocket serverSocket;

    public FileSocket(Store store) {
        this.store = store;
    }

    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread w = new Thread(() -> serve(s), "stand-in-file-conn");
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-file-accept");
        t.setDaemon(true);
        t.start();
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[6];
            in.readFully(head);
            String cmd = new String(head, StandardCharsets.US_ASCII);
            if ("upload".equals(cmd)) {
                String path = readString(in);
                int size = in.readInt();
                if (size < 0 || !safe(path)) return;
                byte[] data = new byte[size];
                in.readFully(data);
                byte[] end = new byte[3];
                in.readFully(end);
                if (!"end".equals(new String(end, StandardCharsets.US_ASCII))) return;
                store.files.put(path, data);
                out.write("ok".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } else if ("dl_fro".equals(cmd) && in.read() == 'm') {
                readString(in); // the requesting user's id
                String path = readString(in);
                int offset = in.readInt();
                byte[] data = store.files.get(path);
                if (data == null || offset < 0 || offset > data.length) {
                    out.write(ByteBuffer.allocate(4).putInt(0).array());
                    out.flush();
                    return;
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                buf.write(ByteBuffer.allocate(4).putInt(data.length).array());
                out.write(buf.toByteArray());
                out.flush();
                // The client finds "end" in the same read as the last bytes or in a read of its own.
                buf.reset();
                buf.write(data, offset, data.length - offset);
                buf.write("end".getBytes(StandardCharsets.US_ASCII));
                out.write(buf.toByteArray());
                out.flush();
                socket.shutdownOutput();
                // wait for the client to close, so the tail is not cut off
                while (in.read() >= 0) {
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0 || len > 4096) throw new IOException("bad length " + len);
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static boolean safe(String path) {
        return path != null && !path.isEmpty() && !path.contains("..");
    }
}
