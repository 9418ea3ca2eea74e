/*
 * Turns Xiaomi push callbacks into ReceiverInfo objects tagged XIAOMI and passes them to the
 * shared dispatcher. Arrived notifications, clicked notifications and pass-through messages each
 * go to their matching dispatch method. A registration result sends its first argument as the
 * token. The three message callbacks share one conversion, so their events carry the same fields.
 */
package com.syrorix.im.push.target.xiaomi;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syrorix.im.push.handle.PushReceiverHandleManager;
import com.syrorix.im.push.model.PushTargetEnum;
import com.syrorix.im.push.model.ReceiverInfo;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaomiBroadcastReceiver extends PushMessageReceiver {


    /**
     * Copies content and title, keeps the whole message as raw data, and serializes the extra map
     * to JSON with Gson; when the map is null, extra stays an empty string.
     */
    private ReceiverInfo convert2ReceiverInfo(MiPushMessage miPushMessage){

        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setContent(miPushMessage.getContent());
        receiverInfo.setPushTarget(PushTargetEnum.XIAOMI);
        receiverInfo.setTitle(miPushMessage.getTitle());
        receiverInfo.setRawData(miPushMessage);
        if(miPushMessage.getExtra() != null){
            receiverInfo.setExtra(new Gson().toJson(miPushMessage.getExtra()));
        }
        return receiverInfo;
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The result is logged before the argument check, so empty results still appear in the
        // log.
        Log.i("XiaomiBroadcastReceiver",message.toString());
        // Only element 0 is dispatched as the token; an empty result dispatches nothing.
        if (message.getCommandArguments() == null || message.getCommandArguments().isEmpty()) {
            return;
        }
        PushReceiverHandleManager.getInstance().dispatchToken(message.getCommandArguments().get(0));

    }

    /**
     * Overload for command messages: the command name becomes content, while title and extra stay
     * empty strings.
     */
    private ReceiverInfo convert2ReceiverInfo(MiPushCommandMessage miPushMessage){

        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setContent(miPushMessage.getCommand());
        receiverInfo.setRawData(miPushMessage);
        receiverInfo.setPushTarget(PushTargetEnum.XIAOMI);

        return receiverInfo;
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushReceiverHandleManager.getInstance().dispatchNotificationArrived(context,
                convert2ReceiverInfo(message));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Uses the same conversion as arrival, so a click delivers the title, content and JSON
        // extra to listeners.
        PushReceiverHandleManager.getInstance().dispatchNotificationClicked(context,
                convert2ReceiverInfo(message));

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushReceiverHandleManager.getInstance().dispatchPassThroughMessage(context,convert2ReceiverInfo(message));
    }
}
