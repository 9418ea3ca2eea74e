/*
 * Picks a vendor push channel from the device manufacturer and connects it to the shared
 * dispatcher. A caller gets the singleton, calls init with the Application, then registers
 * listeners. Listeners are stored in PushReceiverHandleManager, which the vendor receivers call
 * when messages, clicks or tokens arrive. Until init runs, getPushTarget reports the JPUSH
 * default. Only Xiaomi and Huawei devices get a target init object; any other maker keeps JPUSH
 * and a null targetInit.
 */
package com.syrorix.im.push;

import android.app.Application;
import android.os.Build;

import java.util.Locale;

import com.syrorix.im.push.handle.PushReceiverHandleManager;
import com.syrorix.im.push.model.PushTargetEnum;
import com.syrorix.im.push.model.ReceiverInfo;
import com.syrorix.im.push.target.BasePushTargetInit;
import com.syrorix.im.push.target.huawei.HuaweiInit;
import com.syrorix.im.push.target.xiaomi.XiaomiInit;

public class PushTargetManager {

    public static PushTargetManager instance;

    public PushTargetEnum pushTarget = PushTargetEnum.JPUSH;
    public BasePushTargetInit targetInit;

    public static PushTargetManager getInstance() {
        if (instance == null) {
            synchronized (PushTargetManager.class) {
                if (instance == null) {
                    instance = new PushTargetManager();
                }
            }
        }
        return instance;
    }

    public PushTargetManager init(Application application){
        // The manufacturer is upper-cased with Locale.ROOT so the comparison with the
        // all-upper-case enum codes does not depend on the device locale; for example "Xiaomi"
        // becomes "XIAOMI" and matches the XIAOMI code.
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        if(PushTargetEnum.XIAOMI.code.equals(manufacturer)){
            pushTarget = PushTargetEnum.XIAOMI;
            this.targetInit = new XiaomiInit(application);
        }else if(PushTargetEnum.HUAWEI.code.equals(manufacturer)){
            pushTarget = PushTargetEnum.HUAWEI;
            this.targetInit = new HuaweiInit(application);
        }else{
            // Other makers return early, so the dispatcher's target init is left unchanged and
            // pushTarget keeps its current value.
            return this;
        }
        // Hands the chosen init object to the dispatcher singleton, so both managers refer to the
        // same vendor setup.
        PushReceiverHandleManager.getInstance().setTargetInit(targetInit);
        return this;
    }


    /**
     * Registration is delegated to the dispatcher, which ignores a listener that is already
     * registered.
     */
    public void addReceiverListener(OnPushReceiverListener listener){
        PushReceiverHandleManager.getInstance().addListener(listener);
    }



    public interface OnPushReceiverListener{

        //在通知栏收到，通知时(小米)
        void onNotificationArrived(ReceiverInfo receiverInfo);

        //点击了通知(小米，华为)
        void onNotificationClicked(ReceiverInfo receiverInfo);

        // 收到的自定义的消息(小米，华为)
        void onPassThroughMessage(ReceiverInfo receiverInfo);
        // 收到了token
        void onTokenReceived(String token);

    }


    public PushTargetEnum getPushTarget() {
        return pushTarget;
    }
}
