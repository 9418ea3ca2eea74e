/*
 * Contact picker variant that hands the chosen contacts to ShareManager.confirmShareToChats on
 * confirm. Once that callback runs, it opens Main_Activity, reports RESULT_OK and finishes. With
 * nothing chosen, it shows a toast and stays open.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ShareManager;

import com.yuyh.library.utils.CheckUtils;

public class MultiSelectRosterActivity extends NewContactsPickerActivity {

    @Override
    public void onConfirm() {
        // selectedContacts is inherited from the picker, and this check stops sharing before it
        // starts when nothing is chosen.
        if (CheckUtils.isEmpty(selectedContacts)) {
            toastMessage(R.string.mass_contact_empty);
            return;
        }
        ShareManager.getInstance().confirmShareToChats(this, selectedContacts, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MultiSelectRosterActivity.this, Main_Activity.class);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_multi_select_send);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
