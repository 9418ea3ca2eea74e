/*
 * Shows an intro screen for one of two features, chosen by the integer extra "extra_type": 0 means
 * attendance and any other value means leave. injectDependencies reads the type, and onCreate
 * fills the title, icon and texts to match. It then wires the jump button to store a per-feature
 * flag in user settings, open that feature and finish.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.databinding.FragmentSignSplashBinding;
import cn.com.obmenix.pm.leave.ui.LeaveHomeActivity;
import cn.com.obmenix.pm.util.PmUtils;

import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.AppUtils;

public class AppSplashActivity extends ToolbarActivity {
    public FragmentSignSplashBinding binding;
    public int type = 0;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);

        // When the extra is missing, type defaults to 0, which selects the attendance screen.
        type = getIntent().getIntExtra("extra_type", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = FragmentSignSplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (type == 0) {
            setTitle("考勤");

            binding.topIcon.setImageResource(R.drawable.ic_app_attendance);
            binding.title.setText("考勤");
            binding.tvMessage.setText("在手机或考勤机上打卡，实时统计出勤情况，\n灵活设置打开规则，方便考勤管理。");
            binding.tvVersion.setText("首次体验将自动设置打卡规则，\n打卡规则可在管理后台进行修改。");

            binding.tvJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserSettingManager.getInstance(AppUtils.getAppContext()).putBoolean("native://attendance", true);
                    PmUtils.openAttendance();
                    finish();
                }
            });
        } else {
            setTitle("请假");

            binding.topIcon.setImageResource(R.drawable.ic_menu_go_out);
            binding.title.setText("请假");
            binding.tvMessage.setText("在手机上发起和审批请假，实时统计请假情况，\n灵活设置审批权限，方便请假管理。");
            binding.tvVersion.setText("需要前往管理后台，\n配置审批人才能正常使用请假功能");

            binding.tvJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserSettingManager.getInstance(AppUtils.getAppContext()).putBoolean("native://leave", true);
                    new ActivityBuilder(LeaveHomeActivity.class).start();
                    finish();
                }
            });
        }
    }
}
