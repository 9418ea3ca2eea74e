/*
 * Sends the server the last stored message timestamp, read from preferences, through the shared
 * socket manager.
 */
package cn.com.obmenix.pm.protocol.worker;

import android.util.Log;

import cn.com.obmenix.pm.protocol.ReportMsgTimeRequest;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.util.PrefUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 上报收到的消息的时间。
 */
public class MsgRecvTimeReporter {

    /**
     * Eagerly created instance, which is also what getInstance returns.
     */
    public static MsgRecvTimeReporter instance = new MsgRecvTimeReporter();

    public void reportMsgTime2() {
        String s = PrefUtil.getLastMsgOpaqueTs();
        Log.d("MsgRecvTimeReporter", String.format("Do report msg time. method=reportMsgTime(), ts=%s", s));
        // Blank means null, empty or whitespace only. In that case nothing is sent, although the
        // log line above has already recorded the call.
        if (!StringUtils.isBlank(s)) {
            ReportMsgTimeRequest request = new ReportMsgTimeRequest(s);
            LTSocketManager.getInstance().sendPacket(request);
        }
    }

    public static MsgRecvTimeReporter getInstance() {
        return instance;
    }

}
