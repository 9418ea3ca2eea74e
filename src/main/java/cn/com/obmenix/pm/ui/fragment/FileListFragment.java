/*
 * Lists the files of one directory through a loader and reports a tapped file to the host activity
 * through Callbacks. The activity must implement Callbacks, or attaching fails with a
 * ClassCastException. onCreate reads the path and show type from the arguments, falling back to
 * the external storage root and 0 when there are none. onActivityCreated installs the adapter and
 * starts loader 0, and onLoadFinished fills the adapter, keeping only directories when the show
 * type is 1. On attach the fragment hands the activity a FileListener that adds new files to the
 * list, and on detach it clears that listener.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cn.com.obmenix.pm.ui.activity.FileChooserActivity;

import com.syrorix.pms.R;
import com.ipaulpro.afilechooser.FileListAdapter;
import com.ipaulpro.afilechooser.FileLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<File>> {

    /**
     * File path to show, external storage when no arguments are given.
     */
    public String path;
    /**
     * A value of 1 shows directories only; any other value shows everything the loader returns.
     */
    public int showType;

    public FileListAdapter listAdapter;

    public Callbacks callbacks;

    /**
     * 展示文件路径
     */
    public static FileListFragment newInstance(String path, int showType) {
        final FileListFragment f = new FileListFragment();
        final Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("show_type", showType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final FileListAdapter adapter = (FileListAdapter) l.getAdapter();
        if (adapter != null) {
            final File file = adapter.getItem(position);
            // The path is updated to the tapped file before the activity is told about it.
            path = file.getAbsolutePath();

            callbacks.onFileSelected(file);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
        if (showType == 1) {
            List<File> newList = new ArrayList<>();
            // Null or empty data gives an empty list, so the empty text is shown.
            if (data != null && !data.isEmpty()) {
                for (File f : data) {
                    if (f.isDirectory()) {
                        newList.add(f);
                    }
                }
            }
            listAdapter.setListItems(newList);
        } else {
            listAdapter.setListItems(data);
        }

        // The list should now be shown.
        if (isResumed()) {
                setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        // Empties the adapter so rows from the reset loader are no longer shown.
        listAdapter.clear();
    }

    public interface Callbacks {

        void onFileSelected(File file);

        void onBindFileListener(FileChooserActivity.FileListener fileListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setEmptyText(getString(R.string.empty_file));

        // The adapter was created in onCreate, which runs before this method.
        setListAdapter(listAdapter);

        // Start out with a progress indicator.
        setListShown(false);

        // Initialize the loader
        getLoaderManager().initLoader(0, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, a new ClassCastException is thrown with a message naming the
            // activity.
            callbacks = (Callbacks) activity;

            callbacks.onBindFileListener(new FileChooserActivity.FileListener() {
                @Override
                public void onFileAdded(File file) {
                    // Adds the file at index count minus one, then selects the last row.
                    listAdapter.add(file, listAdapter.getCount() - 1);
                    getListView().setSelection(listAdapter.getCount() - 1);
                }
            });
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FileListFragment.Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        path = (args != null) ? args.getString("path") : Environment.getExternalStorageDirectory().getAbsolutePath();
        // The "show_type" argument defaults to 0 when absent.
        showType = (args != null) ? args.getInt("show_type", 0) : 0;
        listAdapter = new FileListAdapter(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Passing null unbinds the listener set in onAttach, so the activity stops pushing files
        // into this detached fragment.
        callbacks.onBindFileListener(null);
    }

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        // Builds the loader for the current path. Because initLoader uses id 0, an existing loader
        // with that id is reused instead of being rebuilt.
        return new FileLoader(getActivity(), path);
    }
}
