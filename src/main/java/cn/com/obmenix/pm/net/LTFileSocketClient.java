/*
 * Transfers one file per instance over a raw TCP socket, either uploading a local file or
 * downloading a remote one into a resumable ".temp" file. startInBackground runs connect on an
 * RxJava io thread. connect opens the socket, picks upload or download from the entity's type, and
 * reports the outcome only through the listener. cancel can be called from another thread: it sets
 * the volatile flag and closes the shared socket and streams, so the blocked worker's I/O throws
 * and connect reports it as a cancellation. The finished flag, set just before onComplete2, stops
 * later failure callbacks.
 */
package cn.com.obmenix.pm.net;

import android.text.TextUtils;

import cn.com.obmenix.pm.util.FileOperation;

import com.yuyh.library.utils.io.IOUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class LTFileSocketClient {
    private String host;
    private int port;
    /**
     * cancelled is written by cancel on the caller's thread and read by the worker; finished
     * becomes true only just before onComplete2 and gates the connect-failure and error callbacks.
     */
    private volatile boolean cancelled, finished;
    private volatile Socket socket;
    /**
     * Cleared after the first onCancelled, so that callback fires at most once per client.
     */
    private boolean notifyOnError = true;
    private LTFileEntity entity;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    /**
     * Describes one transfer; download may rewrite offset, to match the temp file on disk, and
     * localPath, when the target name is taken.
     */
    public static class LTFileEntity {
        private String remotePath, localPath, fileName;
        private String remoteId;
        private long timestamp, totalSize, offset;
        private LTFJType type;
        private boolean checked;

        public long getTimestamp() {
            return this.timestamp;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setRemotePath(String remotePath) {
            this.remotePath = remotePath;
        }

        public String getLocalPath() {
            return this.localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public void setType(LTFJType type) {
            this.type = type;
        }

        public void setRemoteId(String remoteId) {
            this.remoteId = remoteId;
        }
    }

    /**
     * Every callback runs on the io thread that executes connect, not on the thread that called
     * startInBackground.
     */
    public interface LTFileListener {
        void onStart( LTFileEntity entity);

        void onProgress(LTFileEntity entity, long transferredSize, int progress, long totalSize);

        void onConnectFailed(LTFileEntity entity);

        void onError2(LTFileEntity entity);

        void onCancelled(LTFileEntity entity);

        void onComplete2(LTFileEntity entity);
    }

    private LTFileListener listener;

    /**
     * Only stores the arguments; no socket is opened until startInBackground.
     */
    public LTFileSocketClient(String ip, int port, LTFileEntity entity, LTFileListener listener) {
        this.host = ip;
        this.port = port;
        this.entity = entity;
        this.listener = listener;

    }

    /**
     * 取消
     */
    public void cancel() {
        // The flag is set before closing so that the IOException this causes in the worker is
        // reported as onCancelled rather than onError2.
        this.cancelled = true;
        closeStreams();
    }

    /**
     * 关闭
     */
    private void closeStreams() {
        IOUtils.close(inputStream);
        IOUtils.close(outputStream);
        IOUtils.close(socket);
    }

    public enum LTFJType {
        UPLOAD,
        DOWNLOAD
    }

    /**
     * 开始连接
     */
    public void startInBackground() {
        // The observer ignores every event, so callers learn the outcome only through
        // LTFileListener; an exception escaping connect is swallowed by onError.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                connectClient(LTFileSocketClient.this);
                return Boolean.TRUE;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe( Disposable d) {
            }

            @Override
            public void onNext( Boolean aBoolean) {
            }

            @Override
            public void onError( Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    static void connectClient(LTFileSocketClient client) {
        client.connect();
    }

    /**
     * 建立连接
     */
    private void connect() {

        // The socket is stored in the field before connecting so that closeStreams, and thus
        // cancel, can reach it while connect blocks.
        socket = new Socket();
        try {
            SocketAddress address = new InetSocketAddress(host, port);
            // Waits at most 20000 ms (20 s) for the TCP connection; on timeout or refusal
            // onConnectFailed fires unless the transfer has already finished.
            socket.connect(address, 20000);
        } catch (IOException e1) {
            Timber.tag("LTFileSocketClient").e(e1);
            try {
                socket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (!finished) {
                listener.onConnectFailed(entity);
            }
            return;
        }

        try {
            // A cancel that arrives while connecting is caught here and handled in the catch below
            // as a cancellation.
            if (cancelled) {
                throw new IOException("Cancelled");
            }

            File file = new File(entity.localPath);
            // Creates the parent folder of localPath for both directions, since download writes
            // its temp file there.
            file.getParentFile().mkdirs();
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            if (entity.type == LTFJType.UPLOAD) {

                upload();
            } else if (entity.type == LTFJType.DOWNLOAD) {
                download();
            }
        } catch (IOException e) {
            Timber.tag("LTFileSocketClient").e(e);


            // A cancelled transfer reports onCancelled and never onError2, whatever exception the
            // closed socket raised.
            if (cancelled) {
                if (notifyOnError) {
                    listener.onCancelled(entity);
                }
                notifyOnError = false;
            } else if (!finished) {
                listener.onError2(entity);
            }
        } finally {
            // Runs after success as well, so the connection never outlives one transfer.
            closeStreams();
        }
    }

    /**
     * 发送
     *
     * @throws IOException
     */
    private void upload() throws IOException {
        listener.onStart(entity);
        File file = new File(entity.localPath);
        int total = 0, percent = 0;
        // One 512 KiB buffer is reused for the header, the file chunks and the server's reply.
        byte[] buffers = new byte[512 * 1024];
        Arrays.fill(buffers, (byte) 0);
        //写入标识   upload（6字节）+ 4字节的文件名长度（高字节序写入）+（文件名长度byte）+4字节表示文件大小（高字节序写入）
        System.arraycopy("upload".getBytes(), 0, buffers, 0, "upload".getBytes().length);

        // Header layout example: remotePath "a/b.txt" (7 bytes) gives bytes 0-5 "upload", 6-9 the
        // value 7, 10-16 the path and 17-20 the file size, so 21 bytes are written. The size is
        // cast to int.
        byte[] pathBytes = entity.remotePath.getBytes();
        writeIntBigEndian(buffers, 6, pathBytes.length);
        System.arraycopy(pathBytes, 0, buffers, 10, pathBytes.length);
        writeIntBigEndian(buffers, 10 + pathBytes.length, (int) file.length());
        this.outputStream.write(buffers, 0, 10 + pathBytes.length + 4);
        Arrays.fill(buffers, (byte) 0);
        FileInputStream raf = null;
        try {
            raf = new FileInputStream(file);

            int read;
            while ((read = raf.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
                total += read;
                percent += read;

                // Reports progress each time the bytes sent since the last report reach 1% of the
                // file. For a 100 MiB file read in 512 KiB chunks, 524288*100/104857600 is 0 after
                // one chunk and 1 after two, so a report fires every second chunk.
                if (percent * 100 / (int) file.length() >= 1) {
                    listener.onProgress(entity, total, (int) ((float) total / file.length() * 100f), file.length());
                    percent = 0;
                }
            }
            raf.close();
            outputStream.flush();
            Timber.tag("LTFileSocketClient").i("end");
            // The 3-byte "end" marker after the raw file bytes tells the server where the data
            // stops, because the header already gave the size.
            outputStream.write("end".getBytes());
            Arrays.fill(buffers, (byte) 0);
            // The reply is taken from a single read, so only a reply of exactly "ok" that arrives
            // in that read completes the upload.
            int replyLength = inputStream.read(buffers);
            String reply = "";
            if (replyLength > 0) {
                reply = new String(buffers, 0, replyLength);
            }
            Timber.tag("LTFileSocketClient").i("服务器返回值:" + reply);

            outputStream.flush();

            if (TextUtils.equals("ok", reply)) {
                finished = true;
                listener.onComplete2(entity);
            }
        } finally {
            IOUtils.close(raf);
        }
    }

    /**
     * 下载
     *
     * @throws IOException
     */
    private void download() throws IOException {
        File file = new File(entity.localPath);
        // Data goes to fileName + ".temp" beside the target and is renamed only after the end
        // marker arrives.
        File localFile = new File(file.getParentFile(), entity.fileName + ".temp");
        // Resume check example: offset 1000 with a 800-byte temp file resumes from 800; offset
        // 1000 with no temp file restarts from 0.
        if (entity.offset > 0) {
            if (!localFile.exists()) {
                entity.offset = 0;
                localFile.getParentFile().mkdirs();
            } else if (entity.offset != localFile.length()) {
                entity.offset = localFile.length();
            }
        }

        listener.onStart( entity);
        long skipSize2 = entity.offset;

        byte[] buffers2 = new byte[512 * 1024];
        Arrays.fill(buffers2, (byte) 0);

        //请求：dl_from（7字节）+4字节ID长度+ID+4字节文件名长度+文件名+4字节断点位置（均为高字节序）
        System.arraycopy("dl_from".getBytes(), 0, buffers2, 0, "dl_from".getBytes().length);
        // Request example: remoteId "42" and path "x.pdf" give bytes 0-6 "dl_from", 7-10 the value
        // 2, 11-12 the id, 13-16 the value 5, 17-21 the path and 22-25 the offset, 26 bytes in all
        // (15 + 2 + 5 + 4).
        writeIntBigEndian(buffers2, 7, entity.remoteId.length());
        System.arraycopy(entity.remoteId.getBytes(), 0, buffers2, 11, entity.remoteId.getBytes().length);
        byte[] remotePathBytes = entity.remotePath.getBytes();
        writeIntBigEndian(buffers2, 11 + entity.remoteId.getBytes().length, remotePathBytes.length);

        System.arraycopy(remotePathBytes, 0, buffers2, 15 + entity.remoteId.getBytes().length, remotePathBytes.length);

        writeIntBigEndian(buffers2, 15 + entity.remoteId.getBytes().length + remotePathBytes.length, (int) skipSize2);


        RandomAccessFile outputRandomFile = null;
        try {
            //ID+文件名+起始位置
            this.outputStream.write(buffers2, 0, 15 + entity.remoteId.getBytes().length + remotePathBytes.length + 4);
            Arrays.fill(buffers2, (byte) 0);
            Timber.tag("LTFileSocketClient").i("download文件：" + entity.remotePath + " -> " + localFile);
            int read, percent = 0, dataSize;
            //收到的文件字节的位置
            long tempSumSize = entity.offset;
            // The server answers first with the file size as a 4-byte big-endian int; nothing read
            // means an error.
            int check = inputStream.read(buffers2, 0, 4);
            if (check <= 0) {
                this.listener.onError2(entity);
                return;
            }
            // 接收文件总长度
            long sumSize = readIntBigEndian(buffers2, 0);
            Timber.tag("LTFileSocketClient").i("download文件[%s], fileSize[%s], total[%s]", entity.remotePath, sumSize, entity.totalSize);

            // Uses the larger of the announced size and the entity's totalSize, so an announced
            // size that is smaller or negative does not end the stream early.
            if (sumSize < entity.totalSize) sumSize = entity.totalSize;

            if (sumSize == 0) {
                this.listener.onError2(entity);
                return;
            }

            // Mode "rws" writes each chunk and the file metadata to storage synchronously, so the
            // temp length stays a usable resume point.
            outputRandomFile = new RandomAccessFile(localFile, "rws");

            if (entity.offset > 0) {
                // Skips the bytes already on disk, so the appended data matches the offset sent in
                // the request.
                outputRandomFile.seek(entity.offset);
            }

            byte[] buffers = new byte[2 * 1024 * 1024];
            boolean cancelRecivedSignal = false;
            do {
                // 3 bytes are kept free so a marker split across reads can be completed in place.
                read = this.inputStream.read(buffers, 0, buffers.length - 3);
                //判断接收长度必须是大于0
                if (read <= 0) {
                    throw new IOException("Connection closed before end marker");
                }
                tempSumSize += read;//收到的字节总位置+本次收到的字节
                // tempSumSize counts absolute stream positions from the resume offset. Once it
                // passes sumSize, the excess is the "end" marker. Example: sumSize 1000, position
                // 900, and a read of 101 bytes reaches 1001; the inner loop reads 2 more bytes
                // into the free tail, making read 103 and dataSize 100.
                if (tempSumSize > sumSize) {
                    //最后一个包末尾是3字节的结束标记"end"
                    while (tempSumSize < sumSize + 3) {
                        int more = this.inputStream.read(buffers, read, (int) (sumSize + 3 - tempSumSize));
                        if (more <= 0) {
                            break;
                        }
                        read += more;
                        tempSumSize += more;
                    }
                    dataSize = read - 3;
                    // A negative dataSize means the stream ended before the three marker bytes
                    // arrived in this read.
                    if (dataSize < 0 && !finished) {
                        this.listener.onError2(entity);
                        return;
                    }
                    cancelRecivedSignal = true;
                } else {
                    dataSize = read;
                }
                if (dataSize > 0)// 可能为0
                    outputRandomFile.write(buffers, 0, dataSize);
                percent += read;
                // Uses the same 1% step as upload, but it is measured against entity.totalSize and
                // counts the marker bytes too.
                int progress = (int) (((float) percent / (float) entity.totalSize) * (float) 100);
                if (progress >= (float) 1) {
                    this.listener.onProgress(entity, tempSumSize, (int) (((float) tempSumSize / (float) entity.totalSize) * 100f), entity.totalSize);

                    percent = 0;
                }
            } while (!cancelRecivedSignal);

            // The marker occupies the three bytes right after the data in the last read.
            String s = new String(buffers, dataSize, 3);
            Timber.tag("LTFileSocketClient").i("最后接收到的信息：" + s);
            if (TextUtils.equals("end", s)) {
                // FileOperation.getCopyFileName supplies a free name, and the entity's localPath
                // is updated so that onComplete2 carries the path actually used.
                if (file.exists()) {//已存在同名文件时换用新文件名，并更新entity信息
                    File file2 = new File(entity.getLocalPath());
                    String name = FileOperation.getCopyFileName(file2.getAbsolutePath());
                    entity.setLocalPath(new File(file2.getParentFile(), name).getAbsolutePath());
                    file = new File(entity.getLocalPath());
                }
                localFile.renameTo(file);
                finished = true;
                this.listener.onComplete2(entity);
            } else {
                this.listener.onError2(entity);
            }
        } finally {
            IOUtils.close(outputRandomFile);
        }

    }


    /**
     * Writes the int with its most significant byte first; 300 (0x12C) becomes 00 00 01 2C at
     * pos..pos+3.
     */
    private void writeIntBigEndian(byte[] array, int pos, int toInt) {
        // 网络字节顺序
        array[pos + 3] = (byte) (toInt & 0xFF);
        array[pos + 2] = (byte) ((toInt >> 8) & 0xFF);
        array[pos + 1] = (byte) ((toInt >> 16) & 0xFF);
        array[pos + 0] = (byte) ((toInt >> 24) & 0xFF);
    }

    /**
     * Reverses writeIntBigEndian. The result is a signed int, so bytes 80 00 00 00 give
     * -2147483648, and that sign survives the widening to long.
     */
    private int readIntBigEndian(byte[] array, int offset) {

        return (array[offset + 3] & 0xFF) | (array[offset + 2] & 0xFF) << 8 | (array[offset + 1] & 0xFF) << 16 | (array[offset] & 0xFF) << 24;

    }


}
