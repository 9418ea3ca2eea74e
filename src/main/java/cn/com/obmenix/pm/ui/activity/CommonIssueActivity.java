/*
 * Shows the common-issues help page under a toolbar; its one button, bound through ButterKnife's
 * @OnClick, opens a manager screen via IntentWrapper with an empty string argument.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;

import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;

import com.common.util.IntentWrapper;

public class CommonIssueActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_issue);
        setContentView(R.layout.common_issue);
    }

    @OnClick(R.id.manage_invoke)
    public void openInvokeMananger() {
        IntentWrapper.openInvokeManager(this,"");
    }

}
