package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.util.LTUtil;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;

/**
 * Verifies a user id and password. On success it returns the typed "uid", the encrypted "pwd", and
 * "realUid", the ids of the users in the login response.
 */
public class LTUserVerifyActivity extends ToolbarActivity {

    @BindView(R.id.uid)
    public AppCompatEditText uidEditText;

    @BindView(R.id.pwd)
    public AppCompatEditText pwdEditText;

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltuser_verify);

        setTitle("用户验证");
    }

    @OnClick(R.id.login)
    public void onLogin() {
        final String uid = uidEditText.getText().toString();
        // Fields are checked in order and stop at the first empty one, so only one toast is shown
        // per tap.
        if(StringUtils.isEmpty(uid)) {
            toastMessage("请输入用户名");
            return;
        }
        final String pwd = pwdEditText.getText().toString();
        if(StringUtils.isEmpty(pwd)) {
            toastMessage("请输入密码");
            return;
        }
        // Only the encrypted password is sent to login2.
        final String sp = LTUtil.encryptPassword(pwd);
        LTLoginManager.getInstance()
                .login2(uid, sp)
                .compose(Transformers.<LTLoginInfo>switchSchedulers())
                .compose(this.<LTLoginInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<LTLoginInfo>(){
                    @Override
                    public void onNext(LTLoginInfo data) {
                        super.onNext(data);

                        // realUid can hold several ids, in the order returned by getUsers().
                        ArrayList<String> realUids = new ArrayList<>();
                        for (LTUser user : data.getUsers()) {
                            realUids.add(user.getUserId());
                        }
                        Intent i = new Intent();
                        i.putExtra("uid", uid);
                        i.putStringArrayListExtra("realUid", realUids);
                        i.putExtra("pwd", LTUtil.encryptPassword(pwd));
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        hideWaitDialog();
                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        super.onOtherError(e);
                        toastMessage("验证失败");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        showWaitDialog("正在验证...");
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });
    }
}
