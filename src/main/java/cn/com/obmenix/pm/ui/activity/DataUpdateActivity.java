/*
 * Shows a progress screen while the full-text search index is rebuilt, then opens Main_Activity
 * and closes itself. onCreate binds the progress bar and status text and starts syncData at once.
 * The rebuild stream emits {current, total} pairs, and it is bound to the activity until DESTROY,
 * so no updates reach destroyed views.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.util.LTUtil;

import com.syrorix.pms.R;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;

public class DataUpdateActivity extends ToolbarActivity {


    // 数据库同步 Progress

    public ProgressBar progressBar;

    public TextView statusText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_databasde);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);


        syncData();
    }


    public final void syncData() {

        // progress events carry {current, total}
        AppClient.getInstance().getFTSMsgManager().rebuildFtsIndex()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Integer[]>() {


                    // Holds the total from the first event whose total is nonzero; later events
                    // are compared against it to detect completion.
                    public int total;

                    @Override
                    public void onNext(Integer[] integers) {
                        super.onNext(integers);

                        if (total == 0) {

                            total = integers[1];

                        }

                        // A total of zero means there is nothing to index, so the screen marks
                        // initialisation done and jumps straight to the main screen, returning
                        // before any division by the total.
                        if (integers[1] == 0) {

                            LTUtil.launchActivity(AppUtils.getAppContext(), Main_Activity.class);
                            AppClient.getInstance().getFTSMsgManager().markFtsInitDone();
                            finish();
                            return;
                        }


                        progressBar.setMax(integers[1]);

                        progressBar.setProgress(integers[0]);

                        // The percentage uses integer arithmetic, e.g. current 37 of total 150
                        // gives 3700 / 150 = 24%.
                        statusText.setText(String.format("正在更新数据%s，请稍等...", integers[0] * 100 / integers[1] + "%"));


                        // Completion is when current reaches the remembered total, e.g. total 150
                        // and event {150, 150}; the text is forced to 100% before leaving.
                        if (total == integers[0]) {

                            statusText.setText(String.format("正在更新数据%s，请稍等...", "100%"));

                            LTUtil.launchActivity(AppUtils.getAppContext(), Main_Activity.class);
                            finish();
                        }


                    }
                });
    }


}
