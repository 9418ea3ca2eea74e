/*
 * Hosts the moments list fragment, passing it the launching intent's extras, in a black-styled
 * toolbar screen with a publish action. A tap on publish asks whether to take a photo or pick from
 * the album and opens the publish screen with type 2. A long press opens the same screen with type
 * 1.
 */
package cn.com.obmenix.pm.moments.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.thefinestartist.builders.ActivityBuilder;

public class MomentsListActivity extends ToolbarActivity {
    /**
     * This is the extras key for the group id; it reaches the fragment through the extras copied
     * in onCreate.
     */
    public static String EXTRA_GROUP_ID = "extra_group_id";
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        setContentView(R.layout.activity_moment_main);
        Fragment fragment = new MomentsListFragment();
        // All intent extras, including any group id, are handed to the fragment unchanged.
        fragment.setArguments(getIntent().getExtras());
        // Using replace means a recreated activity swaps in a fresh fragment and does not stack a
        // second one in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.mFlFragment, fragment).commit();
        setTitle(R.string.discover_moments);
    }

    @Override public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_moment_list, menu);
        MenuItem menuItem = menu.findItem(R.id.action_publish);
        // The publish item uses an action view, so its clicks are handled by listeners on that
        // view and not by onOptionsItemSelected.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker(MomentsListActivity.this);
            }
        });
        menuItem.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                new ActivityBuilder(MomentsPublishActivity.class).set("extra_type", 1)
                        .start();
                // Returning true consumes the long press, so the picker from the click listener
                // does not open as well.
                return true;
            }
        });
        return true;
    }

    public static void openPicker(MomentsListActivity activity) {
        activity.showPickerDialog();
    }

    public final void showPickerDialog() {
        new MaterialDialog.Builder(this)
                .items("拍摄", "从相册选择")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Choosing the first item, the photo option, adds the camera flag; any
                        // other choice opens the publish screen with type 2 alone.
                        if (position == 0) {
                            new ActivityBuilder(MomentsPublishActivity.class).set("extra_type", 2)
                                    .set("extra_camera", true).start();
                        } else {
                            new ActivityBuilder(MomentsPublishActivity.class).set("extra_type", 2).start();
                        }
                    }
                }).show();
    }
}
