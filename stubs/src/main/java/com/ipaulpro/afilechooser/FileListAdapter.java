/* Stand-in for the unserved library aFileChooser (package com.ipaulpro.afilechooser): only the members this app calls. */
package com.ipaulpro.afilechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A list of files, one row each with the file's name (folders end with a slash). */
public class FileListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<File> data = new ArrayList<>();

    public FileListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** Replaces the rows (setListItems). */
    public void setListItems(List<File> files) {
        data.clear();
        if (files != null) {
            data.addAll(files);
        }
        notifyDataSetChanged();
    }

    /** Inserts a file at position, clamped to the list (add). */
    public void add(File file, int position) {
        data.add(Math.max(0, Math.min(position, data.size())), file);
        notifyDataSetChanged();
    }

    /** Removes every row (clear). */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public File getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        File file = getItem(position);
        row.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
        return row;
    }
}
