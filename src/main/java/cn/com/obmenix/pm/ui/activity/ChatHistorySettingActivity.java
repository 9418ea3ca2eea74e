/*
 * Shows how much space cached chat files take and lets the user clear them or turn automatic
 * clearing of expired chat records on or off. On create, countFileCache sums the sizes of the
 * top-level entries in PmApp.chatFileDir on a background scheduler and writes the formatted total
 * into the item_text label. Each of the three buttons only opens a confirmation dialog; the action
 * runs from the dialog's positive callback. Counting and clearing use the same name filter, so the
 * entries named head, group and emotions are neither counted nor deleted. Both background jobs are
 * bound to the DESTROY event, so their UI callbacks do not run after the activity is torn down.
 */
package cn.com.obmenix.pm.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.common.http.Transformers;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Callable;

/**
 * 消息管理：清除所有文件缓存、设定文件自动清理、禁止文件自动清理
 */
public class ChatHistorySettingActivity extends ToolbarActivity implements
        View.OnClickListener {

    /**
     * Created in onCreate and used to find views by id. It must exist before countFileCache runs,
     * because that method's result callback writes the label through it.
     */
    private AQuery query;


    // 清除文件
    private void clearDirectory(String path) {
        // Deletes every direct child of path except those named head, group or emotions, and keeps
        // path itself. A missing path, or a path that is not a directory, does nothing. It does
        // file I/O on the caller's thread; clearAllCache calls it inside fromCallable so the work
        // runs off the UI thread.
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The filter only checks names at the top level, so a nested entry called head
                    // inside another folder is deleted along with that folder.
                    if ("head".equals(name)
                            || "group".equals(name)
                            || "emotions".equals(name)) {
                        return false;
                    }
                    return true;
                }
            });
            for (File file : files) {
                // Plain files are removed in place; anything else, such as a subdirectory, is
                // handed to FileOperation.deleteRecursively.
                if (file.isFile()) {
                    file.delete();
                } else {
                    FileOperation.deleteRecursively(file);
                }
            }
        }
    }

    private void showClearCacheDialog() {
        // Only the positive button triggers clearAllCache; the negative button just dismisses the
        // dialog. The positive button is coloured red because the action deletes files.
        new MaterialDialog.Builder(ChatHistorySettingActivity.this)
                .title(R.string.alert_message).content(R.string.setting_clear_chats_cache_message)
                .positiveText(R.string.alert_button_yes).negativeText(R.string.alert_button_no).positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                clearAllCache();
                            }
                        }).show();
    }

    private void showAutoClearDialog() {
        new MaterialDialog.Builder(ChatHistorySettingActivity.this)
                .title(R.string.alert_message).content(R.string.setting_auto_clear_all_chat_record)
                .positiveText(R.string.alert_button_yes).negativeText(R.string.alert_button_no).positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                // Stores the auto-clear flag on the shared chat conversation
                                // manager. The expiry clearing itself is done by that manager, not
                                // here.
                                AppClient.getInstance()
                                        .getChatConversationManager()
                                        .setAutoClearExpired(true);
                                Toast.makeText(getApplicationContext(), R.string.setting_chats_will_clear_message_experied, Toast.LENGTH_SHORT).show();
                            }
                        }).show();
    }

    private void showDisableAutoClearDialog() {
        new MaterialDialog.Builder(ChatHistorySettingActivity.this)
                .title(R.string.alert_message).content(R.string.setting_not_clear_all_chat_record)
                .positiveText(R.string.alert_button_yes).negativeText(R.string.alert_button_no).positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                // Turns the same flag off. This confirmation uses a long toast
                                // through ToastUtil, while enabling uses a short platform toast.
                                AppClient.getInstance()
                                        .getChatConversationManager()
                                        .setAutoClearExpired(false);
                                ToastUtil.showLongResource(getApplicationContext(), R.string.setting_chats_will_not_clear_message_experied);
                            }
                        }).show();
    }

    /**
     * 显示文件缓存大小
     */
    void countFileCache() {
        // The callable runs on the scheduler chosen by switchSchedulers, and onNext formats the
        // total on the UI side. For example, two remaining entries of 1024 and 2048 bytes give
        // 3072, and the label becomes the clear-cache text plus " (" + formatSize(3072) + ")".
        rx.Observable.fromCallable(
                new Callable<Long>() {

                    @Override
                    public Long call() throws Exception {
                        long result = 0;
                        File dir = new File(PmApp.chatFileDir);
                        // If the directory is missing, the total stays 0, so the label shows the
                        // formatted zero size.
                        if (dir.exists() && dir.isDirectory()) {
                            File[] files = dir
                                    .listFiles(new FilenameFilter() {

                                        @Override
                                        public boolean accept(File dir, String name) {
                                            if ("head".equals(name)
                                                    || "group"
                                                    .equals(name)
                                                    || "emotions".equals(name)) {
                                                return false;
                                            }
                                            return true;
                                        }
                                    });
                            for (final File f : files) {
                                // Each entry's size comes from FileOperation.getFileSize, so
                                // subdirectories add whatever that method reports for them.
                                result += FileOperation.getFileSize(f);
                            }
                        }
                        return result;
                    }
                })
                .compose(Transformers.<Long>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Long>() {

                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        String text = getString(R.string.setting_clear_chats_cache) +
                                String.format(" (%s)",
                                        FileOperation.formatSize(aLong));
                        query.find(R.id.item_text).text(text);
                    }
                });


    }

    /**
     * Each button only opens its confirmation dialog; no setting or file changes until the user
     * confirms.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_autoClearAll:
                showAutoClearDialog();
                break;

            case R.id.btn_notAutoClearAll:
                showDisableAutoClearDialog();
                break;

            case R.id.btn_clearAllFileCache:
                showClearCacheDialog();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history_settings);
        // Set before the click bindings and countFileCache, both of which depend on it.
        query = new AQuery(this);

        setTitle(R.string.system_settting_chat_message_title);

        query.find(R.id.btn_autoClearAll).clicked(this);
        query.find(R.id.btn_notAutoClearAll).clicked(this);
        query.find(R.id.btn_clearAllFileCache).clicked(this);

        // Started last, once the layout and query are ready for the result callback.
        countFileCache();
    }

    /**
     * 清除所有的文件
     */
    private void clearAllCache() {
        // Clears the chat file directory in the background. onStart shows the wait dialog before
        // the work begins, onNext updates the label and toasts, and onCompleted hides the dialog.
        rx.Observable.fromCallable(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                clearDirectory(PmApp.chatFileDir);
                return true;
            }
        }).compose(Transformers.<Boolean>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.waiting);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // Shows a zero size straight away instead of measuring the directory
                        // again.
                        String text = getString(R.string.setting_clear_chats_cache) +
                                String.format(" (%s)",
                                        FileOperation.formatSize(0));
                        query.find(R.id.item_text).text(text);
                        Toast.makeText(getApplicationContext(), R.string.clear_cache_ok_message, Toast.LENGTH_SHORT)
                                .show();
                    }
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });

    }


}
