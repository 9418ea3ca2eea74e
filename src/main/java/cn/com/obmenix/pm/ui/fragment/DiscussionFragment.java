/*
 * Shows the user's discussion groups in two sections: the list under the "create" key and the list
 * under the "john" key, each preceded by a non-clickable header row. onLazyLoad queries the
 * manager on a background executor and flattens the map into XListItem rows, each carrying its own
 * divider settings. On the main thread it then swaps those rows into the adapter and switches
 * between the loading, empty, content and error views. The fragment registers as a
 * NewDiscussListener in onViewCreated and unregisters in onDestroyView. List sync, group sync and
 * delete callbacks reload the whole list. Tapping a group opens its chat, or in share mode
 * confirms sharing to it.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BaseLazyFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.ShareManager;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.ui.view.FlexibleDividerDecoration;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import cn.com.obmenix.pm.ui.view.XListItem;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.util.CommonExecutor;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 讨论组列表
 */
public class DiscussionFragment extends BaseLazyFragment implements NewDiscussManager.NewDiscussListener {

    public RecyclerView recyclerView;
    public DiscussItemAdapter itemAdapter;

    /**
     * Read from the "extra_share" argument. When true, tapping a group shares into it instead of
     * opening its chat.
     */
    public boolean shareMode;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_discussion;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            shareMode = args.getBoolean("extra_share", false);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        itemAdapter = new DiscussItemAdapter(getContext(), new ArrayList<XListItem>());
        // Clicks are handled in the wrapping adapter. Header rows are marked not clickable and
        // return early, so only rows whose data is a DiscussEntity reach the cast.
        RecyclerAdapterWithHF wrapperAdapter = new RecyclerAdapterWithHF(itemAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                super.onItemClick(viewHolder, position);
                XListItem item = itemAdapter.getItem(position);
                if (!item.isClickable()) return;
                DiscussEntity entity = (DiscussEntity) item.getData();
                if (!shareMode) {
                    PmApp.getInstance().openChat(getActivity(), Contact.Type.discuss, String.valueOf(entity.getDiscussId()));
                } else {
                    ShareManager.getInstance().confirmShareToChat(getActivity(), String.valueOf(entity.getDiscussId()), Contact.Type.discuss);
                }
            }
        };
        recyclerView.setAdapter(wrapperAdapter);
        // The item adapter answers every color, margin, size and visibility query, so each divider
        // follows the values stored in its own XListItem.
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorProvider(itemAdapter)
                .marginProvider(itemAdapter)
                .sizeProvider(itemAdapter)
                .visibilityProvider(itemAdapter)
                .build();
        recyclerView.addItemDecoration(decoration);

        // Registered here and removed in onDestroyView, so sync callbacks reach this fragment only
        // while its view exists.
        AppClient.getInstance().getNewDiscussManager().addListener(this);
    }

    @Override
    public void onLazyLoad() {
        // Also re-run by each sync and delete callback. Binding to DESTROY drops any result that
        // arrives after the fragment is destroyed.
        AppClient.getInstance().getNewDiscussManager()
                .queryDiscussGroupsByCreator()
                .subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .map(new Func1<Map<String, List<DiscussEntity>>, List<XListItem>>() {
                    @Override
                    public List<XListItem> call(Map<String, List<DiscussEntity>> map) {
                        // Groups under "create" come first, then groups under "john". Each
                        // non-empty list gets a header row whose data is a String, which is what
                        // makes it view type 0.
                        List<DiscussEntity> creates = map.get("create");
                        List<DiscussEntity> johns = map.get("john");
                        List<XListItem> itemList = new ArrayList<>();
                        if (!CheckUtils.isEmpty(creates)) {
                            XListItem header = new XListItem();
                            // The header text is built from the group label and the list size. For
                            // example, three created groups put the count 3 into the string.
                            header.setData(ResourcesUtil.getString(R.string.parents_group_category_t1, ResourcesUtil.getString(R.string.parent_group), creates.size()));
                            header.setClickable(false);
                            header.setDividerColor(ResourcesUtil.getColor(R.color.inr_main_bg));
                            header.setDividerSize(DimenUtils.dpToPx(0.2f));
                            itemList.add(header);

                            for (int i = 0; i < creates.size(); i++) {
                                DiscussEntity entity = creates.get(i);
                                XListItem xListItem = new XListItem();
                                xListItem.setData(entity);
                                xListItem.setClickable(true);
                                // When the "john" list has entries, the last created group gets a
                                // full-width divider in the background color that separates the
                                // two sections. Every other row gets a divider inset by 70dp. With
                                // three created groups, rows 0 and 1 get the inset divider and row
                                // 2 gets the section divider.
                                if (i == creates.size() - 1 && !johns.isEmpty()) {
                                    xListItem.setDividerColor(ResourcesUtil.getColor(R.color.inr_main_bg));
                                    xListItem.setDividerSize(DimenUtils.dpToPx(0.2f));
                                } else {
                                    xListItem.setDividerColor(ResourcesUtil.getColor(R.color.colorDivider));
                                    xListItem.setDividerSize(DimenUtils.dpToPx(0.2f));
                                    xListItem.setDividerLeftMargin(DimenUtils.dpToPx(70));
                                }
                                itemList.add(xListItem);
                            }
                        }

                        if (!CheckUtils.isEmpty(johns)) {
                            XListItem header = new XListItem();
                            header.setData(ResourcesUtil.getString(R.string.parents_group_category_t2, ResourcesUtil.getString(R.string.parent_group), johns.size()));
                            header.setClickable(false);
                            // This header sets no divider values, so its divider uses whatever
                            // XListItem holds by default.
                            itemList.add(header);
                            for (int i = 0; i < johns.size(); i++) {
                                DiscussEntity entity = johns.get(i);
                                XListItem xListItem = new XListItem();
                                xListItem.setData(entity);
                                xListItem.setClickable(true);
                                xListItem.setDividerColor(ResourcesUtil.getColor(R.color.colorDivider));
                                xListItem.setDividerSize(DimenUtils.dpToPx(0.2f));
                                xListItem.setDividerLeftMargin(DimenUtils.dpToPx(70));
                                itemList.add(xListItem);
                            }
                        }
                        // An empty result reaches onNext, which then shows the empty view.
                        return itemList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<XListItem>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading view appears only before the first successful result, so
                        // reloads triggered by callbacks keep the current list on screen.
                        if (!loaded) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onNext(List<XListItem> items) {
                        super.onNext(items);
                        loaded = true;
                        if (CheckUtils.isEmpty(items)) {
                            showEmpty();
                        } else {
                            itemAdapter.swapItemsNotify(items);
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
    public void onDestroyView() {
        super.onDestroyView();
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSpeakChanged(DiscussEntity entity) {

    }

    @Override
    public void onDiscussListSync(List<DiscussEntity> entityList) {
        // Any list sync, single-group sync or deletion rebuilds the entire list by running the
        // query again.
        onLazyLoad();
    }

    @Override
    public void onDiscussSync(SyncDiscussEntity syncBean) {
        onLazyLoad();
    }

    @Override
    public void onDiscussNameChange(DiscussEntity entity, String oldName, String discussName) {

    }

    @Override
    public void onDiscussDelete(DiscussEntity entity) {
        onLazyLoad();
    }

    /**
     * Renders header rows and group rows, and answers the divider decoration's per-position
     * queries from each item's stored values.
     */
    public class DiscussItemAdapter extends BaseViewAdapter<XListItem> implements FlexibleDividerDecoration.SizeProvider,
            FlexibleDividerDecoration.ColorProvider, FlexibleDividerDecoration.VisibilityProvider,
            HorizontalDividerItemDecoration.MarginProvider {

        public DiscussItemAdapter(Context context, List<XListItem> items) {
            super(context, items);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a header row with String data. Any other type uses the group row
            // layout.
            if (viewType == 0) {
                return new CacheViewHolder(createView(parent, R.layout.item_contact_group_header));
            } else return new CacheViewHolder(createView(parent, R.layout.item_parents_discuss));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                XListItem item = getItem(position);
                holder.textView(R.id.desc_text).setText((CharSequence) item.getData());
                return;
            }
            DiscussEntity entity = (DiscussEntity) getItem(position).getData();
            ImageView headView = holder.imageView(R.id.head_image);
            ImageView groupHintImage = holder.imageView(R.id.groupHintImage);
            TextView nameText = holder.textView(R.id.child_text);
            TextView timeText = holder.textView(R.id.time_text);
            CompoundButton switchCompat = (SwitchCompat) holder.view(R.id.switch_speak);
            // The holder is passed to the avatar call as its tag, and each callback draws into
            // that holder's head image. A ready composite avatar is loaded with the default
            // placeholder, a missing one is loaded by group id, and a failure shows the default
            // avatar.
            headView.setTag(R.id.group_remarker_id, String.valueOf(entity.getDiscussId()));
            AppClient.getInstance().getNewDiscussManager().bindNineAvatar(String.valueOf(entity.getDiscussId()), DimenUtils.dpToPx(45),
                    DimenUtils.dpToPx(2), new NewDiscussManager.DiscussNineAvatarListener() {
                        @Override
                        public void onAvatarReady(NineAvatar nineAvatar, Object tag) {
                            final CacheViewHolder holder = (CacheViewHolder) tag;
                            GlideUtil.loadWithPlaceholder(nineAvatar.getPathUri(), holder.imageView(R.id.head_image), R.drawable.ic_default_avatar);
                        }

                        @Override
                        public void onAvatarMissing(String groupId, Object tag) {
                            CacheViewHolder holder = (CacheViewHolder) tag;
                            GlideUtil.loadImage(groupId, holder.imageView(R.id.head_image));
                        }

                        @Override
                        public void onAvatarFailed(String groupId, Object tag) {
                            CacheViewHolder holder = (CacheViewHolder) tag;
                            holder.imageView(R.id.head_image).setImageResource(R.drawable.ic_default_avatar);
                        }
                    }, holder);
            // The speak switch and the hint icon are always hidden. The time text is shown only
            // when the entity names a creator, as that creator's display name plus the creation
            // time in short format.
            switchCompat.setVisibility(View.GONE);
            nameText.setText(entity.getDiscussName());
            timeText.setVisibility(View.GONE);
            Contact contact = new Contact(String.valueOf(entity.getDiscussId()), Contact.Type.discuss);
            groupHintImage.setVisibility(View.GONE);
            if (TextUtils.isEmpty(entity.getCreator())) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setVisibility(View.VISIBLE);
                String name = ContactNameHelper.getDisplayName(entity.getCreator(), Contact.Type.user);
                timeText.setText(PmApp.getInstance().getResources().getString(R.string.over_v_creator_by_v, name,
                        DateTimeUtils.formatTime(entity.getCreateTimeDate(), ResourcesUtil.getString(R.string.format_short_time_simple))));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // String data marks a header row; any other data is treated as a group row.
            if (getItem(position).getData() instanceof String) return 0;
            else return 1;
        }

        @Override
        public int dividerColor(int position, RecyclerView parent) {
            // Positions at or past the item count get 0 for color, size and both margins, and are
            // not hidden. Those guards apply to all five provider methods.
            if (position >= this.getItemCount()) return 0;
            return this.getItem(position).getDividerColor();
        }

        @Override
        public int dividerSize(int position, RecyclerView parent) {
            if (position >= this.getItemCount()) return 0;
            return this.getItem(position).getDividerSize();
        }

        @Override
        public boolean shouldHideDivider(int position, RecyclerView parent) {
            if (position >= this.getItemCount()) return false;
            return this.getItem(position).isDividerHidden();
        }

        @Override
        public int dividerLeftMargin(int position, RecyclerView parent) {
            if (position >= this.getItemCount()) return 0;
            return this.getItem(position).getDividerLeftMargin();
        }

        @Override
        public int dividerRightMargin(int position, RecyclerView parent) {
            if (position >= this.getItemCount()) return 0;
            return this.getItem(position).getDividerRightMargin();
        }
    }
}
