/*
 * Copies or moves one or more files into the folder currently chosen in the parent chooser, found
 * through getPath(), and offers a dialog to create a new subfolder there. onCreate turns the
 * intent extras into two parallel lists of source paths and display names. transferFiles does the
 * file work off the main thread behind a wait dialog, collects the destinations that succeeded,
 * and finishes with RESULT_OK if at least one file was transferred.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.MyLog;

import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import rx.Observable;

public class FileSaveActivity extends FileChooserActivity {
    /**
     * Kept parallel to fileNames: the name at index i belongs to the path at index i.
     */
    public ArrayList<String> filePaths = new ArrayList<>();
    public ArrayList<String> fileNames = new ArrayList<>();
    public boolean isMove = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_file_save);

        Bundle args = getIntent().getExtras();
        isMove = args.getBoolean("move", false);
        boolean multiple = args.getBoolean("multiple_files", false);
        if (multiple) {
            filePaths = args.getStringArrayList("file_path");
            fileNames = args.getStringArrayList("file_name");
            // When names are missing or their count differs from the paths, every name is rebuilt
            // from its path's last segment, for example "/a/b.txt" becomes "b.txt".
            if (fileNames == null || fileNames.size() != filePaths.size()) {
                fileNames = new ArrayList<>(filePaths.size());
                for (String filePath : filePaths) {
                    fileNames.add(new File(filePath).getName());
                }
            }
        } else {
            String filePath = args.getString("file_path");
            String fileName = args.getString("file_name");
            // Without a path both lists stay empty, so confirming later ends in the failure toast.
            if (filePath != null) {
                if (fileName == null) {
                    fileName = new File(filePath).getName();
                }
                filePaths = new ArrayList<>();
                fileNames = new ArrayList<>();
                filePaths.add(filePath);
                fileNames.add(fileName);
            }
        }

        for (int i = 0; i < filePaths.size(); i++) {
            MyLog.debug("FileSaveActivity", String.format("FilePath: %s,  FileName: %s", filePaths.get(i), fileNames.get(i)));
        }

        findViewById(R.id.confirm_btn).setOnClickListener(v -> transferFiles());
        findViewById(R.id.create_folder_btn).setOnClickListener(v -> showCreateFolderDialog());
    }

    /* 创建文件夹弹窗 */
    public final void showCreateFolderDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_folder, null);
        EditText input = dialogView.findViewById(R.id.folder_et);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        input.setHint(R.string.hint_create_folder);

        new AlertDialog.Builder(this)
                .setTitle(R.string.btn_create_folder)
                .setView(dialogView)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> createFolderFrom(input.getText().toString()))
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                })
                .create()
                .show();
    }

    /**
     * An empty name does nothing and an existing folder only shows a toast. Otherwise the folder
     * is made and added to the chooser's list.
     */
    public final void createFolderFrom(String folderName) {
        if (TextUtils.isEmpty(folderName)) return;
        File file = new File(getPath() + "/" + folderName + "/");
        if (file.exists()) {
            ToastUtil.showShortResource(getApplicationContext(), R.string.hint_folder_exists);
        } else {
            file.mkdir();
            addFolder(file);
        }
    }

    public final void transferFiles() {
        final ArrayList<String> newPaths = new ArrayList<>();
        Observable.fromCallable(() -> {
            int i = 0;
            for (String path : filePaths) {
                String destFilePath = getPath() + "/";
                // getName drops any directory part of the supplied name, so "x/y.pdf" becomes
                // "y.pdf". An empty result, "." or ".." falls back to the source file's own name.
                String name = new File(fileNames.get(i)).getName();
                if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                    name = new File(path).getName();
                }
                // The candidate destination path is passed to FileOperation.getCopyFileName, and
                // its result is appended to the folder path.
                destFilePath = destFilePath + FileOperation.getCopyFileName(destFilePath + name);

                try {
                    if (isMove) {
                        // renameTo() 只能在同一卷内移动文件
                        MyLog.debug("FileSaveActivity", "move, %s => %s", path, destFilePath);
                        if (!new File(path).renameTo(new File(destFilePath))) {
                            throw new IOException("rename failed: " + path);
                        }
                    } else {
                        MyLog.debug("FileSaveActivity", "copy, %s => %s", path, destFilePath);
                        FileUtils.copyFile(new File(path), new File(destFilePath));
                    }
                    newPaths.add(destFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                i++;
            }
            // Always true; success is judged by newPaths in onNext.
            return true;
        }).compose(Transformers.<Boolean>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.hint_wait_moment));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(Boolean ret) {
                        super.onNext(ret);
                        if (ret && !newPaths.isEmpty()) {
                            StringBuilder sb = new StringBuilder(newPaths.get(0));
                            for (int i = 1; i < newPaths.size(); i++) {
                                sb.append(", ").append(new File(newPaths.get(i)).getName());
                            }
                            ToastUtil.showShort(getApplicationContext(), ResourcesUtil.getString(R.string.status_file_copy_success, sb));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showShortResource(getApplicationContext(), R.string.status_file_copy_fail);
                        }
                    }
                });
    }
}
