/*
 * Handles a tapped Huawei notification that opens this activity. It reads the data query parameter
 * from the intent URI, Base64-decodes it into the extra field, dispatches a click event and
 * closes. Intent extras are only logged. The activity finishes inside onCreate, so it shows no
 * screen of its own.
 */
package com.syrorix.im.push.target.huawei;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorix.im.push.handle.PushReceiverHandleManager;
import com.syrorix.im.push.model.PushTargetEnum;
import com.syrorix.im.push.model.ReceiverInfo;
import com.huawei.hms.support.log.common.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Set;

public class HuaweiLoadActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        //获取消息内容
//获取消息附加字段
        String messageBody = "";
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Log.d("HuaweiLoadActivity","key:"+key);
                Log.d("HuaweiLoadActivity","value:"+bundle.getString(key));
            }
        }


        if (uri != null) {
            String data = uri.getQueryParameter("data");
            Log.d("HuaweiLoadActivity","uri:"+uri.toString());
            // A URI without a data parameter makes messageBody null, and the ternary below then
            // sets a null extra.
            messageBody =  data ;
        }
        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setPushTarget(PushTargetEnum.HUAWEI);
        try {
            // Spaces are turned back into plus signs before decoding, because a plus in a URL
            // query can be read back as a space; for example "ab c=" is decoded as "ab+c=".
            receiverInfo.setExtra(messageBody != null ?
                    new String(Base64.decode(messageBody.replaceAll(" ", "+")), "UTF-8") : null);
        } catch (UnsupportedEncodingException e) {
            // On an encoding error, the undecoded text with spaces replaced is stored instead.
            receiverInfo.setExtra(messageBody.replaceAll(" ", "+"));
        }
        PushReceiverHandleManager.getInstance().dispatchNotificationClicked(this,
                receiverInfo);

        finish();
    }
}
