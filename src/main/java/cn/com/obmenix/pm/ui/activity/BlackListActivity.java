/*
 * Shows the signed-in user's blacklist and lets entries be removed. loadData fetches the list from
 * the blacklist manager off the caller's path and swaps it into BlackListAdapter. It runs once
 * from initUi and again whenever a String event arrives on the "tag_blacklist_change" bus key. The
 * edit menu item flips the shared deleteMode flag, which controls whether each row shows its
 * delete button. Tapping a delete button calls removeFromBlackList, which asks the manager to
 * remove the uid and then drops only that row from the adapter.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.entity.BlackListEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.Utils;

import com.androidquery.AQuery;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.network.NetworkUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Func1;

public class BlackListActivity extends ToolbarActivity
{
    public BlackListAdapter adapter;
    public MenuItem menuItem;
    /**
     * Read by BlackListAdapter.getView on every bind, so changing it has no visible effect until
     * the adapter is notified, as onOptionsItemSelected does.
     */
    public boolean deleteMode = false;

    /**
     * Backs the ListView with an in-memory list that only the outer activity mutates, through the
     * three methods below, each of which notifies the view.
     */
    public class BlackListAdapter extends BaseAdapter {
        public List<BlackListEntity> entities = new ArrayList<>();

        private BlackListAdapter() {}

        /**
         * Appends in the given order and does not clear first, so callers wanting a full replace
         * must call clearEntities before, as loadData does. Both branches produce the same list
         * contents.
         */
        public void addEntities(List<BlackListEntity> list) {
            if (Utils.supportsAddAll())
                entities.addAll(list);
            else {
                for (BlackListEntity entity : list)
                    entities.add(entity);
            }

            notifyDataSetChanged();
        }

        public void clearEntities() {
            entities.clear();
            notifyDataSetChanged();
        }

        /**
         * List.remove(Object) drops only the first element equal to the argument by equals, and
         * does nothing if none matches.
         */
        public void removeEntity(BlackListEntity blackListEntity) {
            entities.remove(blackListEntity);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int i) {
            return entities.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids are not stable across reloads or removals.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final AQuery query;
            // Row views are recycled: a new row gets an AQuery stored as its tag, and a reused row
            // reads it back instead of wrapping the view again.
            if (view == null) {
                view = LayoutInflater.from(BlackListActivity.this).inflate(R.layout.item_black_list, viewGroup, false);
                query = new AQuery(view);
                view.setTag(query);
            }
            else {
                query = (AQuery)view.getTag();
            }

            // Declared final so the click listener below can capture this row's entity.
            final BlackListEntity entity = (BlackListEntity)getItem(i);
            GlideUtil.loadAvatar(entity.getUid(),
                query.find(R.id.avatar_img).getImageView());

            // The listener is reattached on every bind, so a recycled row always deletes the
            // entity it currently shows, not an earlier one.
            query.find(R.id.del_btn)
                .visibility(deleteMode ? View.VISIBLE : View.GONE)
                .clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFromBlackList(entity);
                }
            });

            ContactNameHelper.setContactNameView(
                entity.getUid(), Contact.Type.user, query.find(R.id.name_txt).getTextView());
            return view;
        }
    }


    /**
     * Returns early with a toast when offline, so no request is made. Otherwise the manager call
     * runs inside the Rx chain and its boolean decides the outcome. True removes just this row
     * locally without reloading. False and any thrown error both show the same failure toast.
     */
    public final void removeFromBlackList(final BlackListEntity blackListEntity) {
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtil.showShortResource(this, R.string.network_unavailable);
            return;
        }

        rx.Observable.just(blackListEntity)
            .map(new Func1<BlackListEntity, Boolean>() {
                @Override
                public Boolean call(BlackListEntity blackListEntity) {
                    return AppClient.getInstance().getNewBlackListManager().removeFromBlackList(blackListEntity.getUid());
                }
            })
            .compose(Transformers.switchSchedulers())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new SimpleSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);

                    if (!aBoolean)
                        ToastUtil.showShortResource(BlackListActivity.this, R.string.remove_from_blacklist_failed);
                    else
                        adapter.removeEntity(blackListEntity);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ToastUtil.showShortResource(BlackListActivity.this, R.string.remove_from_blacklist_failed);
                }
            });
    }

    /**
     * The adapter must exist before loadData, because loadData's onNext writes straight into it.
     */
    public final void initUi() {
        setTitle(R.string.black_list);

        ListView lst = (ListView) findViewById(R.id.list_view);
        adapter = new BlackListAdapter();
        lst.setAdapter(adapter);

        loadData();
    }

    public final void loadData() {
        rx.Observable
            .fromCallable(new Callable<List<BlackListEntity>>() {
                @Override
                public List<BlackListEntity> call() throws Exception {
                    return AppClient.getInstance().getNewBlackListManager().getBlackList();
                }
            })
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .compose(Transformers.<List<BlackListEntity>>switchSchedulers())
            .subscribe(new SimpleSubscriber<List<BlackListEntity>>() {
                @Override
                public void onNext(List<BlackListEntity> blackListEntities) {
                    super.onNext(blackListEntities);
                    // Clearing first makes each reload a full replace, so repeated bus events
                    // never duplicate rows.
                    adapter.clearEntities();
                    adapter.addEntities(blackListEntities);
                    // If the menu is not built yet, invalidating it makes onCreateOptionsMenu run
                    // and compute visibility from the count just loaded. The edit item is hidden
                    // when the list is empty.
                    if (menuItem != null)
                        menuItem.setVisible(adapter.getCount() > 0);
                    else
                        supportInvalidateOptionsMenu();
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initUi();

        // Bound to this activity, so RxDisposableManager.unsubscribe(this) in onDestroy releases
        // it. The event payload is ignored; any event triggers a full reload.
        RxBusBuilder.create(String.class)
            .withBound(this)
            .withKey("tag_blacklist_change")
            .withMode(RxBusMode.Background)
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    loadData();
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_edit, menu);
        menuItem = menu.findItem(R.id.edit_btn);
        menuItem.setTitle(R.string.edit_mode);
        // The adapter null check covers the menu being built before initUi has run.
        menuItem.setVisible(adapter != null && adapter.getCount() > 0);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_btn) {
            // Each tap toggles deleteMode, switches the title between edit and complete, and
            // rebinds all rows so delete buttons appear or disappear together.
            deleteMode = !deleteMode;
            item.setTitle(deleteMode ? R.string.complete : R.string.edit_mode);
            adapter.notifyDataSetChanged();
        }
        return true;
    }
}
