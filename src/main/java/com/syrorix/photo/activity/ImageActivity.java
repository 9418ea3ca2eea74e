/*
 * The starting method puts the path array and start index into an Intent; onCreate reads them
 * back, drops null paths while moving the index so it keeps pointing at the same picture, and
 * clamps it. Then it builds a pager of ImageFragment pages over the paths list and an "n/total"
 * indicator. The page listener keeps the indicator in step with the pager, and both read the same
 * list.
 */
package com.syrorix.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrorix.photo.R;
import com.syrorix.photo.fragment.ImageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of pictures (local paths or URLs), swiped one by one with an "n/total"
 * indicator; tapping a picture closes the viewer. Null entries are left out.
 */
public class ImageActivity extends AppCompatActivity {

    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_POSITION = "position";

    /**
     * Starting an activity from a context that is not an Activity, such as the application
     * context, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void newInstance(Context context, int position, String[] paths) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(EXTRA_PATHS, paths);
        intent.putExtra(EXTRA_POSITION, position);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Only the non-null paths, in their given order; the adapter and the indicator both count and
     * index this list.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity_image);
        String[] given = getIntent().getStringArrayExtra(EXTRA_PATHS);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (given != null) {
            // Each null before the start index shifts it down by one: for {a, null, b, c} with
            // position 2 (b), paths becomes {a, b, c} and position 1, still b. A null at the index
            // itself does not shift it, so the next picture is shown.
            for (int i = 0; i < given.length; i++) {
                if (given[i] != null) {
                    paths.add(given[i]);
                } else if (i < position) {
                    position--;
                }
            }
        }
        // The activity closes with no pictures left, and returning keeps the rest of onCreate from
        // indexing an empty list.
        if (paths.isEmpty()) {
            finish();
            return;
        }
        // An index past the end, such as 5 with 3 paths, becomes 2, and a negative one becomes 0.
        position = Math.max(0, Math.min(position, paths.size() - 1));

        final TextView indicator = findViewById(R.id.indicator);
        ViewPager pager = findViewById(R.id.pager);
        // Only the visible page's fragment is resumed; the state adapter may destroy fragments
        // that are off screen and make them again through getItem.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int i) {
                return ImageFragment.newInstance(paths.get(i));
            }

            @Override
            public int getCount() {
                return paths.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                indicator.setText((i + 1) + "/" + paths.size());
            }
        });
        pager.setCurrentItem(position, false);
        // Set here as well, because the listener only reacts to page changes and the first page
        // need not count as one.
        indicator.setText((position + 1) + "/" + paths.size());
    }
}
