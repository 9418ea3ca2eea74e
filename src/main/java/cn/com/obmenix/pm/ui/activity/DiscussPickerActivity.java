/*
 * Lists the user's undeleted discussion groups and returns the tapped one to the caller as "id"
 * and "name" extras; getResultId and getResultName read those extras back. The list is loaded on
 * CommonExecutor, and the screen shows loading, empty, content or error states depending on the
 * outcome. The search menu item opens FTSSearchTypeActivity for a result with request code 50.
 * When that returns OK, the group id it sends back is looked up in the discuss manager and
 * returned in the same two extras.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.util.CommonExecutor;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiscussPickerActivity extends ToolbarActivity {
    /**
     * Shared between the list setup and the click handler, which reads the tapped group from it.
     */
    public DiscussPickerAdapter pickerAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked; 50 from the search item is the only request started here. A
        // cancelled search leaves the picker open.
        if (resultCode == RESULT_OK && data != null) {
            String did = data.getStringExtra("data");

            // The search returns the group id under "data"; id and name are read from the stored
            // entity so the result matches a direct tap.
            DiscussEntity discussEntity = AppClient.getInstance().getNewDiscussManager().findDiscuss(did);

            Intent intent = new Intent();
            intent.putExtra("id", String.valueOf(discussEntity.getDiscussId()));
            intent.putExtra("name", discussEntity.getDiscussName());

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_picker_layout);

        setTitle(R.string.choose_discuss);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Starts empty and is filled by swapItemsNotify when the query returns.
        pickerAdapter = new DiscussPickerAdapter(this, new ArrayList<DiscussEntity>());

        final LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        // Thin 0.2dp dividers with 15dp vertical padding, drawn between rows only, not after the
        // header or footer.
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divide_line));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2F));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        decoration.setDivideVerticalPadding(DimenUtils.dpToPx(15.0F));

        recyclerView.addItemDecoration(decoration);

        // Wraps pickerAdapter for header/footer support; a row click returns that group and closes
        // the picker.
        RecyclerAdapterWithHF headerView = new RecyclerAdapterWithHF(pickerAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);

                DiscussEntity entity = pickerAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("id", String.valueOf(entity.getDiscussId()));
                intent.putExtra("name", entity.getDiscussName());

                setResult(RESULT_OK, intent);
                finish();
            }
        };

        recyclerView.setAdapter(headerView);

        // Loads undeleted groups off the main thread; results arrive on the main thread and
        // delivery stops on DESTROY.
        Observable.fromCallable(new Callable<List<DiscussEntity>>() {
            @Override
            public List<DiscussEntity> call() throws Exception {
                return AppClient.getInstance().getNewDiscussManager().queryUndeletedDiscusses();
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<DiscussEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onNext(List<DiscussEntity> entities) {
                        super.onNext(entities);

                        // No groups shows the empty state instead of an empty list.
                        if (CheckUtils.isEmpty(entities)) {
                            showEmpty();
                        } else {
                            pickerAdapter.swapItemsNotify(entities);
                            showContent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showError();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.search);
        item.setIcon(R.drawable.ic_primary_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Type 4 with the picker flag asks the search screen for a result; it comes back through
        // onActivityResult with request code 50.
        new ActivityBuilder(FTSSearchTypeActivity.class)
                .set("extra_type", 4)
                .set("extra_result_for_picker", Boolean.TRUE)
                .startForResult(this, 50);

        // The search action is started for any menu selection, and the base class still handles it
        // afterwards.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    public class DiscussPickerAdapter extends BaseViewAdapter<DiscussEntity> {

        public DiscussPickerAdapter(Context context, List<DiscussEntity> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = createView(viewGroup, R.layout.discuss_picker_item);
            return new CacheViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int i) {
            final DiscussEntity item = getItem(i);
            ImageView imageView = holder.imageView(R.id.avatar);
            List<DiscussMemberEntity> members = item.getMembers();

            // The image view is tagged with this row's group id before the avatar request starts.
            imageView.setTag(R.id.nine_avatar_position, String.valueOf(item.getDiscussId()));

            // Requests a combined member avatar at 45dp with a 2dp spacing value. The holder
            // passed last is returned to each callback, which casts it back to reach the avatar
            // view.
            AppClient.getInstance().getNewDiscussManager().bindNineAvatar(String.valueOf(item.getDiscussId()),
                    DimenUtils.dpToPx(45.0F), DimenUtils.dpToPx(2.0F),
                    new NewDiscussManager.DiscussNineAvatarListener() {
                        @Override
                        public void onAvatarReady(NineAvatar avatar, Object tag) {
                            CacheViewHolder holder = (CacheViewHolder) tag;
                            GlideUtil.displayImageWithPlaceholder(avatar.getPathUri(), holder.imageView(R.id.avatar),
                                    R.drawable.discuss_avatar_loading);
                        }

                        @Override
                        public void onAvatarMissing(String tag, Object view) {
                            CacheViewHolder holder = (CacheViewHolder) view;
                            // When no combined avatar exists, the returned tag is loaded directly
                            // as the image source.
                            GlideUtil.displayImage(tag, holder.imageView(R.id.avatar));
                        }

                        @Override
                        public void onAvatarFailed(String tag, Object view) {
                            CacheViewHolder holder = (CacheViewHolder) view;
                            // On failure the loading placeholder stays as the avatar.
                            holder.imageView(R.id.avatar).setImageResource(R.drawable.discuss_avatar_loading);
                        }
                    }, holder);

            // The count comes from the size of the loaded member list.
            holder.textView(R.id.discuss_member_count).setText(getString(R.string.discuss_display_name, members.size()));
            holder.textView(R.id.discuss_name).setText(item.getDiscussName());
        }
    }

    /**
     * Reads the group id from a result Intent produced by this picker.
     */
    public static String getResultId(Intent data) {
        return data.getStringExtra("id");
    }

    public static String getResultName(Intent data) {
        return data.getStringExtra("name");
    }
}
