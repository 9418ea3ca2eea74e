/*
 * Shows one confirm button that asks, in a dialog, whether to log out the computer login.
 * Confirming calls logoutComputer with a user Contact built from the logged-in user id, then shows
 * a short toast.
 */
package cn.com.obmenix.pm.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ChatComputerActivity extends ToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_computer);
        initUi();
    }

    private void initUi() {
        setTitle(R.string.computer_login);
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });
    }

    private void showConfirmDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.computer_login_confirm_title)
                .content(R.string.computer_login_confirm_tip)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // pmApp comes from the base activity; the toast is shown right after this
                        // call and does not wait for any result from the message manager.
                        AppClient.getInstance().getMessageManager().logoutComputer(new Contact(pmApp.getLoginUserId(), Contact.Type.user));
                        Toast.makeText(ChatComputerActivity.this, R.string.login_out_cur, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }}
