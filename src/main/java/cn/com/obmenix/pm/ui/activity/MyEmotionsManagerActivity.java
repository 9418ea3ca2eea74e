/*
 * Manages saved favourite emotion images in a grid. Cell 0 is a fixed add cell that opens the
 * picture picker, and the other cells show FavoriteManager's favorites loaded from their file
 * paths. The options menu toggles edit mode, which shows checkboxes; selections are kept by
 * adapter position, and a snackbar shows the count and offers delete. Imports and deletions run in
 * a Callable through Transformers.switchSchedulers, bound to activity destruction, with a wait
 * dialog between onStart and onCompleted. On the result, the adapter is refreshed.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.emoitions.FavoriteEmotions;
import cn.com.obmenix.pm.content.emoitions.FavoriteManager;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.common.http.Transformers;
import com.google.android.material.snackbar.Snackbar;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import rx.Observable;

import sj.keyboard.utils.imageloader.ImageBase;

public class MyEmotionsManagerActivity extends ToolbarActivity {

    @BindView(R.id.gridView)
    public GridView gridView;
    /**
     * Anchor view for the selection snackbar.
     */
    @BindView(R.id.view)
    public View view;

    public EmotionsGridAdapter adapter;
    /**
     * While true, checkboxes show on every cell but the first, and taps toggle selection.
     */
    public boolean editMode = false;
    /**
     * Maps adapter position to selected state; absent keys read as false, so keys stay meaningful
     * only while positions do not shift.
     */
    public SparseArray<Boolean> selectedItems = new SparseArray<>();
    /**
     * Kept so a shown snackbar can have its text updated or be dismissed instead of a new one
     * being made.
     */
    public Snackbar selectionSnackbar;

    public final void initUi() {
        setTitle(R.string.emotions_manager);
        List<FavoriteEmotions> items = FavoriteManager.getInstance().getFavorites();
        // A null list from FavoriteManager is treated as no favorites.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Placeholder entry at index 0 for the add cell; getView shows a fixed drawable for that
        // position rather than this path.
        FavoriteEmotions addAction = new FavoriteEmotions();
        addAction.setPath(ImageBase.Scheme.DRAWABLE.toUri("add"));
        items.add(0, addAction);

        adapter = new EmotionsGridAdapter(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add cell first leaves edit mode and drops any selection.
                // supportInvalidateOptionsMenu rebuilds the menu so its title returns to the
                // sort-out label set in onCreateOptionsMenu.
                if (position == 0) {
                    editMode = false;
                    selectedItems.clear();
                    updateSelectionSnackbar();
                    supportInvalidateOptionsMenu();
                    adapter.notifyDataSetChanged();
                    // add new one
                    Intent intent = new Intent(MyEmotionsManagerActivity.this, GLPicturePickerActivity.class);
                    intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.common_use_to));
                    intent.putExtra("extra_only_show_picture", true);
                    // onActivityResult does not check this request code; only the result code
                    // decides whether the import runs.
                    startActivityForResult(intent, 1);
                    return;
                }
                if (!editMode) {
                    return;
                }
                // Toggling only flips the map entry. The refresh rebinds the cell, setChecked
                // fires the checkbox listener, and that listener recounts and updates the
                // snackbar.
                boolean selected = selectedItems.get(position, false);
                selectedItems.put(position, !selected);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Each picked path goes through saveFavorite, and only calls that return true are counted.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                data.getBooleanExtra("extra_original", false);
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("extra_selects");

                int i = 0;
                for (String photo : selectedPhotos) {
                    boolean success = FavoriteManager.getInstance().saveFavorite(MyEmotionsManagerActivity.this, photo, false, null);
                    if (success) {
                        i++;
                    }
                }
                // For example, 5 picked photos with 4 saved give the format arguments 4 and 5.
                String msg = ResourcesUtil.getString(R.string.chat_import_emotions_finished_count_with_fmt, i, selectedPhotos.size());
                return msg;
            }
        })
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        // The list is rebuilt with the add cell kept at index 0 and the favorites
                        // reloaded after it, so newly saved ones appear.
                        FavoriteEmotions addAction = (FavoriteEmotions) adapter.getItem(0);
                        adapter.clearItems();
                        adapter.addItem(addAction);
                        adapter.addItems(FavoriteManager.getInstance().getFavorites());
                        ToastUtil.showLong(MyEmotionsManagerActivity.this, s);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Hides the wait dialog shown in onStart after the result was delivered in
                        // onNext.
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.chat_import_emotions_progress);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492918);
        // ButterKnife.bind needs the content view set first, and initUi needs the bound gridView.
        ButterKnife.bind(this);
        initUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558426, menu);
        // The action_ok item starts with the sort-out label; onOptionsItemSelected later flips it.
        MenuItem favMenu = menu.findItem(R.id.action_ok);
        favMenu.setTitle(R.string.common_sort_out);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving edit mode clears selections. The rebind then calls setChecked(false) on visible
        // checked cells, whose listener recounts to zero and dismisses the snackbar.
        editMode = !editMode;
        if (!editMode) {
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
        item.setTitle(editMode ? R.string.cancel : R.string.common_sort_out);
        return true;
    }

    public final void deleteSelectedEmotions() {
        Observable.fromCallable(new Callable<List<FavoriteEmotions>>() {
            @Override
            public List<FavoriteEmotions> call() throws Exception {
                List<FavoriteEmotions> deleted = new ArrayList<>();
                // Positions are looked up in the adapter, so the entry now at each selected
                // position is deleted. FileUtils.forceDelete throws IOException when the file is
                // missing or cannot be removed, and such an entry is kept.
                for (int i = 0; i < adapter.getCount(); i++) {
                    boolean selected = selectedItems.get(i, false);
                    if (selected) {
                        FavoriteEmotions item = (FavoriteEmotions) adapter.getItem(i);
                        try {
                            FileUtils.forceDelete(new File(item.getPath()));
                            deleted.add(item);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only entries whose files were removed are dropped from FavoriteManager; the list
                // may be empty.
                FavoriteManager.getInstance().deleteFavorites(deleted);
                return deleted;
            }
        })
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<FavoriteEmotions>>() {
                    @Override
                    public void onNext(List<FavoriteEmotions> list) {
                        super.onNext(list);
                        // Selections are cleared because removal shifts positions, so old keys
                        // would point at other entries.
                        selectedItems.clear();
                        for (FavoriteEmotions item : list) {
                            adapter.removeItem(item);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.delete_emotions_process);
                    }
                });

    }

    public class EmotionsGridAdapter extends BaseAdapter {

        /**
         * Own list filled from the constructor argument; in this screen index 0 holds the add
         * placeholder.
         */
        public List<FavoriteEmotions> items = new ArrayList<>();
        /**
         * Cell side is a quarter of (ScreenUtils.getScreenWidth result − DimenUtils.dpToPx(5)). For example, (1080 −
         * 15) / 4 = 266.
         */
        public final int itemSize = (ScreenUtils.getScreenWidth(AppUtils.getAppContext()) - DimenUtils.dpToPx(5.0F)) / 4;

        public EmotionsGridAdapter(List<FavoriteEmotions> list) {
            items.addAll(list);
        }

        public void addItems(List<FavoriteEmotions> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void addItem(FavoriteEmotions item) {
            this.items.add(item);
            notifyDataSetChanged();
        }

        public void clearItems() {
            this.items.clear();
            notifyDataSetChanged();
        }

        /**
         * List.remove drops the first entry equal to the given one.
         */
        public void removeItem(FavoriteEmotions item) {
            this.items.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with a null parent, so the square cell size is set explicitly with
                // AbsListView.LayoutParams.
                convertView = View.inflate(AppUtils.getAppContext(), 2131493295, null);
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                convertView.setBackgroundColor(Color.WHITE);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FavoriteEmotions item = items.get(position);
            String path = item.getPath();

            ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
            // The image is 10 px narrower and shorter than its cell, e.g. a 266 px cell gives 256.
            layoutParams.width = itemSize - 10;
            layoutParams.height = itemSize - 10;

            // A new listener is attached on each bind and reads its position from the tag. The tag
            // is set before setChecked below, so the listener reports this cell's position, not
            // one left on a recycled view.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = (Integer) buttonView.getTag();
                    selectedItems.put(pos, isChecked);
                    runUpdateSelection(MyEmotionsManagerActivity.this);
                }
            });
            viewHolder.checkBox.setTag(position);

            // The add cell hides its checkbox and shows a fixed drawable resource.
            if (position == 0) {
                viewHolder.checkBox.setVisibility(View.GONE);
                GlideUtil.loadResource(2131230828, viewHolder.imageView);
            } else {
                GlideUtil.load("file://" + path, viewHolder.imageView);
                // Checkboxes appear only in edit mode, and the checked state is restored from
                // selectedItems because cells are recycled.
                viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
                viewHolder.checkBox.setChecked(selectedItems.get(position, false));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
            public CheckBox checkBox;

            private ViewHolder() {}
        }

    }

    public final void updateSelectionSnackbar() {
        int count = 0;
        // Counts selected positions from 0 to the adapter count minus one; keys at or beyond the
        // count are ignored.
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean b = selectedItems.get(i, false);
            if (b) {
                count = count + 1;
            }
        }
        // Zero selected dismisses a shown snackbar. Otherwise a shown one gets new text, and a new
        // one is made only when none is showing; e.g. 2 selected formats the count as 2.
        if (count == 0) {
            if (selectionSnackbar != null && selectionSnackbar.isShown()) {
                selectionSnackbar.dismiss();
            }
        } else {
            if (selectionSnackbar != null && selectionSnackbar.isShown()) {
                selectionSnackbar.setText(ResourcesUtil.getString(R.string.system_select_count_format, count));
            } else {
                // LENGTH_INDEFINITE keeps it up until the count drops to zero or its delete action
                // is tapped.
                selectionSnackbar = Snackbar.make(view,
                        ResourcesUtil.getString(R.string.system_select_count_format, count),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                runDeleteSelected(MyEmotionsManagerActivity.this);
                            }
                        });
                selectionSnackbar.show();
            }
        }
    }

    /**
     * Static forwarder used by the checkbox listener to refresh the snackbar.
     */
    public static void runUpdateSelection(MyEmotionsManagerActivity activity) {
        activity.updateSelectionSnackbar();
    }

    /**
     * Static forwarder used by the snackbar's delete action.
     */
    public static void runDeleteSelected(MyEmotionsManagerActivity activity) {
        activity.deleteSelectedEmotions();
    }

}
