/*
 * Receives Huawei push callbacks and forwards them to the shared dispatcher. Data messages become
 * pass-through events tagged HUAWEI. New tokens are stored on the service and sent to every
 * listener. Both onNewToken overloads do the same work, so a token reaches listeners the same way
 * whichever one the push library calls. The deleted-message and token-error callbacks only call
 * the superclass and reach no listener.
 */
package com.syrorix.im.push.target.huawei;

import android.os.Bundle;

import com.syrorix.im.push.handle.PushReceiverHandleManager;
import com.syrorix.im.push.model.PushTargetEnum;
import com.syrorix.im.push.model.ReceiverInfo;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaweiHmsMessageService extends HmsMessageService {

    public String token;

    public final ReceiverInfo createReceiverInfo(){
        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setPushTarget(PushTargetEnum.HUAWEI);
        return receiverInfo;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        ReceiverInfo receiverInfo = createReceiverInfo();


        // The data string becomes content and its map form becomes the raw data; title and extra
        // stay empty strings.
        receiverInfo.setContent(remoteMessage.getData());
        receiverInfo.setRawData(remoteMessage.getDataOfMap());
        PushReceiverHandleManager.getInstance().dispatchPassThroughMessage(getApplicationContext(),
                receiverInfo);
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
        this.token = token;
        PushReceiverHandleManager.getInstance().dispatchToken(token);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        this.token = token;
        PushReceiverHandleManager.getInstance().dispatchToken(token);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }
}
