/*
 * Handles a tapped Xiaomi notification that opens this activity. It reads the serialized message
 * from the intent, builds a click event, dispatches it, then finishes without showing anything.
 */
package com.syrorix.im.push.target.xiaomi;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorix.im.push.handle.PushReceiverHandleManager;
import com.syrorix.im.push.model.PushTargetEnum;
import com.syrorix.im.push.model.ReceiverInfo;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * 点击通知栏时触发
 */
public class XiaomiLoadActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent this gives null, and the activity closes without dispatching
        // anything.
        MiPushMessage miPushMessage = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        if(miPushMessage == null){
            finish();
            return;
        }

        Log.i("XiaomiLoadActivity","MiPushMessage: "+miPushMessage.toString());
        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setTitle(miPushMessage.getTitle());
        // Content comes from the description here, not from getContent as in the broadcast
        // receiver. Extra is only the "data" entry, not the whole map as JSON.
        receiverInfo.setContent(miPushMessage.getDescription());
        receiverInfo.setPushTarget(PushTargetEnum.XIAOMI);
        receiverInfo.setExtra(miPushMessage.getExtra() == null ? null : miPushMessage.getExtra().get("data"));
        Log.i("XiaomiLoadActivity","ReceiverInfo: "+receiverInfo.toString());

        PushReceiverHandleManager.getInstance().dispatchNotificationClicked(this,receiverInfo);

        // finish is called after dispatch, so listeners run before the activity closes.
        finish();
    }
}
