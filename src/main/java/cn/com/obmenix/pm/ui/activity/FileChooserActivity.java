package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.FragmentManager;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.ui.fragment.FileListFragment;

import java.io.File;

/**
 * Browses the device's storage folder by folder and returns the file the user taps as the result
 * data URI (file://). Extras: "path" the folder to start in (external storage when absent or not
 * a folder), "show_type" 1 to list folders only (used by subclasses that pick a folder).
 * Each opened folder goes on the back stack, so Back climbs up again.
 */
public class FileChooserActivity extends ToolbarActivity implements FileListFragment.Callbacks {

    /** Told when a file is added to the folder on screen (e.g. a folder the user created). */
    public interface FileListener {
        void onFileAdded(File file);
    }

    public String path;
    public int showType;
    public FileListener fileListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);

        Bundle extras = getIntent().getExtras();
        String startPath = extras != null ? extras.getString("path") : null;
        showType = extras != null ? extras.getInt("show_type", 0) : 0;
        if (startPath == null || !new File(startPath).isDirectory()) {
            startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            path = startPath;
            // Committed, not executed: a subclass may still set its own layout, which has the
            // same container.
            fragmentManager.beginTransaction()
                    .add(R.id.file_chooser_container, FileListFragment.newInstance(path, showType))
                    .commit();
        } else {
            path = savedInstanceState.getString("path", startPath);
        }
        final String rootPath = startPath;
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = fragmentManager.getBackStackEntryCount();
                path = count > 0 ? fragmentManager.getBackStackEntryAt(count - 1).getName() : rootPath;
                setTitle(new File(path).getName());
            }
        });
        setTitle(new File(path).getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /** The folder on screen. */
    public String getPath() {
        return path;
    }

    /** Shows a file that was just created in the folder on screen. */
    public void addFolder(File file) {
        if (fileListener != null) {
            fileListener.onFileAdded(file);
        }
    }

    @Override
    public void onBindFileListener(FileListener fileListener) {
        this.fileListener = fileListener;
    }

    @Override
    public void onFileSelected(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            path = file.getAbsolutePath();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.file_chooser_container, FileListFragment.newInstance(path, showType))
                    .addToBackStack(path)
                    .commit();
        } else if (showType != 1) {
            Intent data = new Intent();
            data.setData(Uri.fromFile(file));
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
