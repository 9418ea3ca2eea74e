/*
 * Backs a bar view tied to the user's computer client: it builds the bar, opens
 * WindowClientSettingActivity when tapped, and keeps the phone-silence setting in preferences. The
 * silence flag is read once into memory and updated by setSilenced, which also refreshes the bar's
 * label. Whether silencing applies depends on the presence manager reporting the computer online,
 * and notifyTerminalExit sends a terminal-exit packet for the current user over the socket.
 */
package cn.com.obmenix.pm.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.protocol.TerminalExitNotification;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.ui.activity.WindowClientSettingActivity;
import cn.com.obmenix.pm.util.PrefUtil;

import com.thefinestartist.utils.content.ContextUtil;
import com.thefinestartist.utils.service.ServiceUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;

public class MyWindowsClientManager {

    public static MyWindowsClientManager instance;
    /**
     * Boxed so null means not yet read; isSilenced loads it from preferences on first use.
     */
    public Boolean silenced;
    public View view;

    public static MyWindowsClientManager getInstance() {
        if (instance == null) {
            synchronized (MyWindowsClientManager.class) {
                if (instance == null) {
                    instance = new MyWindowsClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the view on first call and returns the same one afterwards.
     */
    public View getView() {
        if (view == null) {
            createView();
        }
        return view;
    }

    /**
     * Inflated with no parent, the view may carry no layout params, so one is built; either way it
     * spans the screen width and is 50 dp high.
     */
    public final void createView() {
        view = ServiceUtil.getLayoutInflater().inflate(R.layout.view_windows_client_operate, null);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(AppUtils.getAppContext()), DimenUtils.dpToPx(50.0F));
        } else {
            params.width = ScreenUtils.getScreenWidth(AppUtils.getAppContext());
            params.height = DimenUtils.dpToPx(50.0F);
        }
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtil.startActivity(WindowClientSettingActivity.class);
            }
        });
        updateSilenceLabel();
    }

    /**
     * Silencing applies only while the computer client is online: with the setting on and the
     * computer offline this returns false.
     */
    public boolean isSilenced() {
        if (silenced == null) {
            silenced = PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "key_phone_silence", false);
        }
        return silenced && AppClient.getInstance().getPresenceManage().isComputerOnline(PmApp.currentUserId());
    }

    public void setSilenced(boolean silenced) {
        PrefUtil.putBoolean(AppUtils.getAppContext(), "key_phone_silence", silenced);
        this.silenced = silenced;
        updateSilenceLabel();
    }

    /**
     * Reads the setting from preferences rather than the cached flag and ignores online state; the
     * label offers resume while silenced and silence otherwise, and nothing happens before the
     * view exists.
     */
    public final void updateSilenceLabel() {
        if (view == null) return ;
        boolean isSilenced = PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "key_phone_silence", false);
        TextView silenceLabel = view.findViewById(R.id.silenceLabel);
        if (isSilenced) {
            silenceLabel.setText(R.string.resume);
        } else {
            silenceLabel.setText(R.string.silence);
        }
    }

    public void notifyTerminalExit() {
        LTSocketManager.getInstance().sendPacket(new TerminalExitNotification(PmApp.currentUserId()));
    }

    public boolean isOnlineNow() {
        return AppClient.getInstance().getPresenceManage().isComputerOnline(PmApp.currentUserId());
    }
}
