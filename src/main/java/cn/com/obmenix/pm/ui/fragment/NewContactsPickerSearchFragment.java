/*
 * Runs a contact search inside a multi-picker host and lets the user tick or untick the matches.
 * search builds a list of SearchInfo rows from local friends and a remote address book query, plus
 * groups and discussions when the host enables the group tab, and hands it to PKSearchAdapter. The
 * host activity must implement MassPickerListener. It is cast in onAttach, it answers whether each
 * row is enabled or checked while rows bind, and it receives every selection made by a tap. Picker
 * events posted on the bus rebind all rows, so the check boxes follow selections made elsewhere.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.SearchInfo;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.event.PickerEvent;
import cn.com.obmenix.pm.listener.MassPickerListener;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.view.GLLinearLayoutManager;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

public class NewContactsPickerSearchFragment extends BaseFragment {

    /**
     * Created in onViewCreated with an empty list; each search result replaces its items
     * wholesale.
     */
    public PKSearchAdapter searchAdapter;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    public RecyclerAdapterWithHF wrapperAdapter;

    /**
     * Set from the host in onAttach and cleared in onDetach; row binding and tap handling both go
     * through it.
     */
    public MassPickerListener pickerListener;

    /**
     * Holds the last search chain so that a newer query can cancel it.
     */
    private Subscription searchSubscription;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_search_mass_picker;
    }


    public void search(String query) {
        // Cancelling the previous chain keeps a slower earlier query from overwriting the results
        // of the current one.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = Observable.just(query)
                .map(new Func1<String, List<SearchInfo>>() {
                    @Override
                    public List<SearchInfo> call(String s) {
                        // Local friend matches fill the list first; the other sources append after
                        // them.
                        List<SearchInfo> results = new ArrayList<>();
                        results.addAll(AppClient.getInstance().getMyContactsManager().searchFriends(s));

                        Map<String, String> params = new HashMap<>();
                        params.put("q", s);
                        // The callback appends each returned RosterNode to the same results list
                        // as a type 3 row, with its tag cast to String as the description; a
                        // failed or empty search adds nothing.
                        AppClient.getInstance().getNewOsManager().search(
                                params,
                                true,
                                new IAddressBook.SearchCallback() {
                                    @Override
                                    public void onSearched(boolean success, String message, Collection<RosterNode> results1) {
                                        if (!success) {

                                            return;
                                        }
                                        if (CheckUtils.isEmpty(results1)) {

                                            return;
                                        }
                                        for (RosterNode result : results1) {
                                            SearchInfo searchInfo = new SearchInfo();
                                            searchInfo.type = 3;
                                            searchInfo.name = result.name();
                                            searchInfo.id = result.id();
                                            searchInfo.desc = (String) result.tag();
                                            results.add(searchInfo);
                                        }
                                    }
                                }
                        );

                        // Groups and discussions are searched only when the host reports its group
                        // tab as enabled; with a null listener, only user matches are returned.
                        if (pickerListener != null && pickerListener.isGroupTabEnable()) {
                            results.addAll(AppClient.getInstance().getNewGroupManager().searchGroupInfos(s));
                            results.addAll(AppClient.getInstance().getNewDiscussManager().searchDiscussInfos(s));
                        }

                        return results;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(Transformers.switchSchedulers())
                .subscribe(new SimpleSubscriber<List<SearchInfo>>() {

                    @Override
                    public void onNext(List<SearchInfo> infoList) {
                        super.onNext(infoList);
                        // Replaces all rows at once, so an empty result clears the list.
                        searchAdapter.swapItemsNotify(infoList);
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MassPickerListener fails here with a ClassCastException.
        pickerListener = (MassPickerListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this fragment, delivered on the main thread and released in onDestroy through
        // RxDisposableManager; any add or remove event for rosters, groups or discussions triggers
        // a full rebind so the check boxes match the host's selection.
        RxBusBuilder.create(PickerEvent.class)
                .withBound(this)
                .withKey("tag_picker_group_remove", "tag_picker_discuss_remove", "tag_picker_roster_remove", "tag_picker_roster_add")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<PickerEvent>() {
                    @Override
                    public void accept(PickerEvent event) {
                        searchAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached host; rows must therefore not
        // be bound or tapped after detach.
        pickerListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new GLLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Thin 0.2dp dividers, with no divider drawn for a header or footer.
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.window_background));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(.2f));
        itemDecoration.showHeaderDecoration(false);
        itemDecoration.showFooterDecoration(false);


        // Starts empty; nothing shows until the first search delivers results.
        ArrayList<SearchInfo> list = new ArrayList<>();

        searchAdapter = new PKSearchAdapter(getContext(), list);
        wrapperAdapter = new RecyclerAdapterWithHF(searchAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                CacheViewHolder holder = (CacheViewHolder) vh;
                SearchInfo item = searchAdapter.getItem(position);
                // A null item ends the tap without any change to the selection.
                if (item == null) {
                    return;
                }
                CheckBox checkBox = (CheckBox) holder.view(R.id.iv_check);
                // The check box state before the tap is the current selection, and every branch
                // asks the host for the opposite value.
                boolean itemSelect = checkBox.isChecked();
                // 2、3: 个人，4: 讨论组，5: 群
                int type = item.type;
                // User rows go to the host as a one-item list, and the search is hidden and its
                // rows cleared before the selection is reported, so the check box is not updated
                // here. For example, an unchecked type 2 row calls select with true.
                if (type == 2 || type == 3) {
                    Contact contact = new Contact(item.id, Contact.Type.user);
                    contact.name = item.name;
                    List<Contact> contacts = new ArrayList<>();
                    contacts.add(contact);
                    pickerListener.hideSearch();
                    searchAdapter.clearNotify();
                    pickerListener.select(contacts, !itemSelect);
                    return;
                }

                Contact contact;
                // Type 5 becomes a named group contact; every other type, including 4, becomes a
                // discussion contact without a name.
                if (type == 5) {
                    contact = new Contact(item.id, Contact.Type.group);
                    contact.name = item.name;
                } else {
                    contact = new Contact(item.id, Contact.Type.discuss);
                }
                // The check box flips only when the host accepts the change. For example, a
                // checked group row calls select with false, and if that returns true the box is
                // unchecked.
                if (pickerListener.select(contact, !itemSelect)) {
                    checkBox.setChecked(!itemSelect);
                }

                // The search view is hidden after a group or discussion tap whether or not the
                // host accepted it.
                pickerListener.hideSearch();
            }
        };

        mRecyclerView.setBackgroundColor(ResourcesUtil.getColor(R.color.white));

        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setAdapter(wrapperAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pickerListener = (MassPickerListener) activity;
    }

    public class PKSearchAdapter extends BaseViewAdapter<SearchInfo> {

        public PKSearchAdapter(Context context, List<SearchInfo> datas) {
            super(context, datas);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row type shares one layout, so viewType is not used.
            return new CacheViewHolder(createView(parent, R.layout.adapter_group_roster_discuss));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            holder.imageView(R.id.iv_group_pic);
            TextView name = holder.textView(R.id.tv_name);
            TextView desc = holder.textView(R.id.tv_description);
            CheckBox checkBox = (CheckBox) holder.view(R.id.iv_check);

            // Enabled and checked states come from the host on every bind, which is why a
            // notifyDataSetChanged from the bus subscription is enough to refresh them.
            SearchInfo item = getItem(position);
            // 2、3: 个人，4: 讨论组，5: 群
            int type = item.type;
            // Remote rows (type 3) show the fixed label, followed by a dash and the item's desc
            // when one is present; for example, desc "Sales" gives the label followed by "-Sales".
            if (type == 3) {
                if (StringUtils.isEmpty(item.desc)) {
                    desc.setText(R.string.PickerNetworkCompanyable_description);
                } else {
                    String descp = getString(R.string.PickerNetworkCompanyable_description) + "-" + item.desc;
                    desc.setText(descp);
                }
                checkBox.setEnabled(pickerListener.isEnable(new Contact(item.id, Contact.Type.user)));
                checkBox.setChecked(pickerListener.isChecked(new Contact(item.id, Contact.Type.user, item.name)));
            } else if (type == 2) {
                desc.setText(R.string.search_people);
                checkBox.setEnabled(pickerListener.isEnable(new Contact(item.id, Contact.Type.user)));
                checkBox.setChecked(pickerListener.isChecked(new Contact(item.id, Contact.Type.user, item.name)));
            } else if (type == 5) {
                checkBox.setEnabled(pickerListener.isEnable(new Contact(item.id, Contact.Type.group)));
                desc.setText(R.string.PickerGroupable_description);
                checkBox.setChecked(pickerListener.isChecked(new Contact(item.id, Contact.Type.group, item.name)));
            } else if (type == 4) {
                desc.setText(R.string.PickerDiscussable_description);
                checkBox.setEnabled(pickerListener.isEnable(new Contact(item.id, Contact.Type.discuss)));
                checkBox.setChecked(pickerListener.isChecked(new Contact(item.id, Contact.Type.discuss, item.name)));
            }
            // The name is set on every row, whatever its type.
            name.setText(item.name);
        }
    }
}
