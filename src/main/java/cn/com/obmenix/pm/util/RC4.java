/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule, and each transform call
 * XORs the input with the next keystream bytes. The index, j and sBox state carries over between
 * calls, so encrypting and decrypting need separate instances built from the same key and fed the
 * same lengths in the same order.
 */
package cn.com.obmenix.pm.util;

import cn.com.obmenix.util.MyLog;

public class RC4 {
    public final byte[] sBox = new byte[256];
    public final byte[] keyStream = new byte[256];
    public final int keyLength;
    public int index = 0;
    public int j = 0;

    public RC4(byte[] key) {
        if ((key.length < 1) || (key.length > 256)) {
            throw new IllegalArgumentException(
                    "key must be between 1 and 256 bytes");
        }
        keyLength = key.length;
        for (int i = 0; i < 256; i++) {
            sBox[i] = (byte) i;
            // keyStream holds the key repeated to 256 bytes; a 3-byte key gives keyStream[5] =
            // key[2].
            keyStream[i] = key[i % keyLength];
        }
        int t = 0;
        for (int i = 0; i < 256; i++) {
            // Bytes are signed, but masking with 0xff gives the same result as unsigned math: a
            // stored -56 acts as 200.
            t = (sBox[i] + keyStream[i] + t) & 0xff;
            byte swap = sBox[i];
            sBox[i] = sBox[t];
            sBox[t] = swap;
        }
    }

    public boolean transformRange(byte[] in, int offset, byte[] out, int start, int length) {
        // Only the output room is checked; on failure it returns false without touching the cipher
        // state.
        if (out.length < start + length) {
            MyLog.error("rc4", "调用参数错误，目标数组长度不够 2");
            return false;
        }
        for (int i = offset; i < offset + length; i++, start++) {
            index = (1 + index) & 0xff;
            j = (j + sBox[index]) & 0xff;
            byte swap = sBox[index];
            sBox[index] = sBox[j];
            sBox[j] = swap;
            out[start] = (byte) (in[i] ^ sBox[(sBox[index] + sBox[j]) & 0xff]);
        }
        return true;
    }

    public boolean transformAll(byte[] in, byte[] out) {
        if (in.length > out.length) {
            MyLog.error("rc4", "调用参数错误，目标数组长度不够 1");
            return false;
        }
        return transformRange(in, 0, out, 0, in.length);
    }

    public boolean transform(byte[] in, byte[] out) {
        return transformAll(in , out);
    }

}
