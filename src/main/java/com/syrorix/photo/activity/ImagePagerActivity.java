/*
 * onCreate copies the picker's shared photo list without its camera tile, or uses the checked
 * photos when that list is empty. It then clamps the tapped index and wires the pager, the
 * checkbox and the done button. The page listener and toggle both end in showState, which redraws
 * the indicator, the checkbox and the done label from photos and checkedPhotos. Only toggle
 * changes the checked list after start-up. done and onBackPressed each send it back in a different
 * form.
 */
package com.syrorix.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.syrorix.photo.R;
import com.syrorix.photo.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the photos of the picker's current folder (PhotoPickerActivity.datas, whose first
 * entry is the camera tile) from the tapped one; each can be checked or unchecked up to the
 * picker's limit. "Done" answers RESULT_OK with the checked paths ("checkedPhotos", String[]);
 * going back answers RESULT_SNCY with the checked Photo list so the picker shows the changes.
 */
public class ImagePagerActivity extends AppCompatActivity {

    /**
     * The pages, in the picker's order, filled once in onCreate before the adapter is set.
     */
    private final List<Photo> photos = new ArrayList<>();
    /**
     * Matched with contains/remove, so Photo.equals by id decides whether a page counts as
     * checked, even for photos that came through the Intent.
     */
    private ArrayList<Photo> checkedPhotos;
    /**
     * Falls back to 9 when the picker sends no limit.
     */
    private int maxImageCount;
    private ViewPager pager;
    private CheckBox checkBox;
    private TextView doneTv;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity_image_pager);
        checkedPhotos = getIntent().getParcelableArrayListExtra("checkedPhotos");
        if (checkedPhotos == null) {
            checkedPhotos = new ArrayList<>();
        }
        maxImageCount = getIntent().getIntExtra(PhotoPickerActivity.MAX_IMAGE_COUNT, 9);
        // The picker counts its camera tile as index 0, so tile 3 becomes page 2 here; the default
        // of 1 gives page 0.
        int position = getIntent().getIntExtra("position", 1) - 1;
        // Index 0 of the picker's list is the camera tile, not a photo.
        for (int i = 1; i < PhotoPickerActivity.datas.size(); i++) {
            photos.add(PhotoPickerActivity.datas.get(i));
        }
        // When the picker's list holds only the camera tile, the checked photos are paged instead.
        if (photos.isEmpty()) {
            photos.addAll(checkedPhotos);
        }
        if (photos.isEmpty()) {
            finish();
            return;
        }
        position = Math.max(0, Math.min(position, photos.size() - 1));

        pager = findViewById(R.id.pager);
        checkBox = findViewById(R.id.checkbox);
        doneTv = findViewById(R.id.done);
        indicator = findViewById(R.id.indicator);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showState(i);
            }
        });
        // The click has already flipped the box, but toggle ends in showState, which sets it again
        // from checkedPhotos, so a check refused at the limit is undone on screen.
        checkBox.setOnClickListener(v -> toggle(pager.getCurrentItem()));
        doneTv.setOnClickListener(v -> done());
        pager.setCurrentItem(position, false);
        showState(position);
    }

    /**
     * Unchecking is always allowed; checking is refused with a snackbar once the limit is reached,
     * e.g. with a limit of 9 and 9 already checked.
     */
    private void toggle(int index) {
        Photo photo = photos.get(index);
        if (checkedPhotos.contains(photo)) {
            checkedPhotos.remove(photo);
        } else if (checkedPhotos.size() >= maxImageCount) {
            Snackbar.make(pager, "已选择" + maxImageCount + "张图片", Snackbar.LENGTH_SHORT).show();
        } else {
            checkedPhotos.add(photo);
        }
        showState(index);
    }

    /**
     * Shows the 1-based page number, e.g. "3/12". The done button is enabled only with at least
     * one photo checked, and its label gains a count such as "(2/9)".
     */
    private void showState(int index) {
        indicator.setText((index + 1) + "/" + photos.size());
        checkBox.setChecked(checkedPhotos.contains(photos.get(index)));
        doneTv.setEnabled(!checkedPhotos.isEmpty());
        doneTv.setText(checkedPhotos.isEmpty() ? getString(R.string.photo_done)
                : getString(R.string.photo_done) + "(" + checkedPhotos.size() + "/" + maxImageCount + ")");
    }

    /**
     * Returns early when nothing is checked; otherwise the paths are sent in the order the photos
     * were checked.
     */
    private void done() {
        if (checkedPhotos.isEmpty()) {
            return;
        }
        String[] paths = new String[checkedPhotos.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = checkedPhotos.get(i).getPath();
        }
        Intent intent = new Intent();
        intent.putExtra("checkedPhotos", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the picker
        // would not receive it.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("checkedPhotos", checkedPhotos);
        setResult(PhotoPickerActivity.RESULT_SNCY, intent);
        super.onBackPressed();
    }

    /**
     * Each page is a new ImageView that Glide fills with the photo scaled to fit. The view is
     * itself the page key, which is why isViewFromObject compares by identity and destroyItem
     * removes that same view.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            Glide.with(ImagePagerActivity.this)
                    .load(photos.get(position).getPath())
                    .apply(new RequestOptions().fitCenter().dontAnimate())
                    .into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
