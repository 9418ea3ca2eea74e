/* Stand-in for the unserved library aFileChooser (package com.ipaulpro.afilechooser): only the members this app calls. */
package com.ipaulpro.afilechooser;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Loads the visible entries of a folder: folders first, then files, each sorted by name. */
public class FileLoader extends AsyncTaskLoader<List<File>> {

    private final String path;
    private List<File> data;

    public FileLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public List<File> loadInBackground() {
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] entries = path == null ? null : new File(path).listFiles();
        if (entries != null) {
            Arrays.sort(entries, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File f : entries) {
                if (f.getName().startsWith(".")) {
                    continue;
                }
                (f.isDirectory() ? dirs : files).add(f);
            }
        }
        dirs.addAll(files);
        return dirs;
    }

    @Override
    public void deliverResult(List<File> result) {
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    /**
     * aFileChooser also starts a file observer here, so changes in the folder reload the list;
     * this stub loads once and then only delivers the cached list again.
     */
    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        data = null;
    }
}
