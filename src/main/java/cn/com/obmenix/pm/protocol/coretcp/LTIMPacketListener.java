/*
 * Callbacks that follow one socket packet through its life. They report begin, start, progress,
 * finish, cancel and retry. For request packets they also report completion with the matching
 * response, or an error with the server's code and message. Progress gives a fraction together
 * with the total size.
 */
package cn.com.obmenix.pm.protocol.coretcp;

public interface LTIMPacketListener {
    void onPacketBegin(LTSocketPacket packet);
    void onRequestComplete(LTRequestPacket packet, LTResponsePacket response);
    void onPacketProgress(LTSocketPacket packet, float percent, int totalSize);
    void onPacketStart(LTSocketPacket packet);
    void onPacketFinish(LTSocketPacket packet);
    void onRequestError(LTRequestPacket packet, String errorCode, String errorMessage);
    void onPacketCancel(LTSocketPacket packet);
    void onPacketRetry(LTSocketPacket packet);


    /**
     * A no-op adapter for every callback. Being nested in an interface, it is implicitly public
     * and static, so callers can subclass it and override only the events they need.
     */
    public class LTIMSimplePacketListener implements LTIMPacketListener {

        @Override
        public void onPacketBegin(LTSocketPacket packet) {

        }

        @Override
        public void onRequestComplete(LTRequestPacket request, LTResponsePacket response) {

        }

        @Override
        public void onPacketProgress(LTSocketPacket packet, float percent, int totalSize) {

        }

        @Override
        public void onPacketStart(LTSocketPacket packet) {

        }

        @Override
        public void onPacketFinish(LTSocketPacket packet) {

        }

        @Override
        public void onRequestError(LTRequestPacket packet, String errorCode, String errorMessage) {

        }

        @Override
        public void onPacketCancel(LTSocketPacket packet) {

        }

        @Override
        public void onPacketRetry(LTSocketPacket packet) {

        }
    }
}
