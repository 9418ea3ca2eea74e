/*
 * Lets the user pick the server environment: release, dev, or a custom host and port. initViews
 * labels the three radio buttons from ServerProfileManager, checks the one matching the stored
 * profile name and shows the custom inputs only for the custom choice. submit validates and stores
 * a custom address, selects the profile by name, calls PmApp's resetRetrofit and closes the
 * screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.List;

public class ConfigActivity extends ToolbarActivity {

    @BindView(R.id.environment_release)
    public AppCompatRadioButton releaseRb;
    @BindView(R.id.environment_dev)
    public AppCompatRadioButton devRb;
    @BindView(R.id.environment_custom)
    public AppCompatRadioButton customRb;
    @BindView(R.id.rg)
    public RadioGroup rg;
    @BindView(R.id.custom_view)
    public View customView;
    @BindView(R.id.ip)
    public AppCompatEditText ipEdit;
    @BindView(R.id.port)
    public AppCompatEditText portEdit;

    public ServerProfileManager profileManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        profileManager = ServerProfileManager.getInstance();
        initViews();
    }

    @OnClick(R.id.submit)
    public void submit() {
        String name;
        int checkedRadioButtonId = rg.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.environment_custom) {
            String ip = ipEdit.getText().toString();
            if (StringUtils.isEmpty(ip)) {
                ToastUtil.showLong(this, "请输入Host");
                return;
            }
            String portText = portEdit.getText().toString();
            if (StringUtils.isEmpty(portText)) {
                ToastUtil.showLong(this, "请输入Port");
                return;
            }
            // Non-numeric input parses to -1 and so fails the range check: "8080" passes, while
            // "70000" and "abc" are rejected.
            int port = NumberUtils.parseInt(portText, -1);
            if (port < 0 || port > 65535) {
                ToastUtil.showLong(this, "Port的范围必须是0~65535");
                return;
            }
            profileManager.setCustomAddress(ip, port);
            name = "自定义";
        } else {
            // Any checked id other than dev, including none checked (-1), maps to the release
            // name.
            name = checkedRadioButtonId == R.id.environment_dev ? "测试环境" : "正式环境";
        }
        profileManager.selectProfile(name);
        PmApp.getInstance().resetRetrofit();
        finish();
    }

    public final void initViews() {
        setTitle("选择环境");
        // Labels are read by position (0 release, 1 dev, 2 custom), so the list needs at least
        // three entries or get throws.
        List<String> labels = profileManager.getProfileLabels();
        releaseRb.setText(labels.get(0));
        devRb.setText(labels.get(1));
        customRb.setText(labels.get(2));
        // Any stored name other than the release and dev names, null included, falls to the custom
        // branch.
        String selectedName = profileManager.getSelectedName();
        if (TextUtils.equals(selectedName, "正式环境")) {
            rg.check(R.id.environment_release);
            updateCustomInputs(R.id.environment_release);
        } else if (TextUtils.equals(selectedName, "测试环境")) {
            rg.check(R.id.environment_dev);
            updateCustomInputs(R.id.environment_dev);
        } else {
            rg.check(R.id.environment_custom);
            updateCustomInputs(R.id.environment_custom);
            ServerProfile customServerProfile = profileManager.getProfile("自定义");
            if (!StringUtils.isEmpty(customServerProfile.address)) {
                String[] split = customServerProfile.address.split(":");
                ipEdit.setText(split[0]);
                portEdit.setText(split[1]);
            }
        }
        // The listener is attached after the initial check, so the starting state comes from the
        // direct updateCustomInputs calls above and later changes come through this listener.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            updateCustomInputs(checkedId);
        });
    }

    /**
     * INVISIBLE keeps the custom area's space in the layout, and the fields are also disabled so
     * they cannot be edited while hidden.
     */
    public final void updateCustomInputs(int checkedId) {
        if (checkedId == R.id.environment_custom) {
            customView.setVisibility(View.VISIBLE);
            ipEdit.setEnabled(true);
            portEdit.setEnabled(true);
        } else {
            customView.setVisibility(View.INVISIBLE);
            ipEdit.setEnabled(false);
            portEdit.setEnabled(false);
        }
    }
}
