/*
 * Shows the results of a member search within a contact and passes a tapped result to the host
 * listener. search(key) asks the presenter to search the contact's members, and setData replaces
 * the adapter's list with the results. loadData does nothing, so the list stays empty until search
 * is called. search needs the presenter and setData needs the adapter from onViewCreated, so
 * results can only be shown after the view exists. The host must implement
 * PickerMembersFragment.PickerMembersListener, which onAttach captures and row taps use.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.mvpview.PickerMembersView;
import cn.com.obmenix.pm.ui.presenter.PickerMembersPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索并选择人员
 */
public class PickerMembersSearchFragment
        extends BaseLceFragment<List<RosterNode>, PickerMembersView, PickerMembersPresenter>
        implements PickerMembersView {
    @BindView(R.id.mRecyclerView)
    public RecyclerView mRecyclerView;

    /**
     * Key under which newInstance stores the contact and onCreate reads it back.
     */
    private static final String EXTRA_CONTACT = "extra_contact";

    public static PickerMembersSearchFragment newInstance(Contact contact) {
        PickerMembersSearchFragment fragment = new PickerMembersSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CONTACT, contact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_picker_members_search;
    }

    /**
     * Null when no arguments were given. It is passed unchanged to searchMembers.
     */
    private Contact contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            contact = args.getParcelable(EXTRA_CONTACT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        // Results get 0.2dp grey dividers, with header and footer dividers turned off.
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.grey_200));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        mRecyclerView.addItemDecoration(decoration);

        // The adapter starts empty, and only setData fills it.
        searchAdapter = new PickerSearchAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(searchAdapter);
    }

    /**
     * Nothing is loaded at start; results come only from search.
     */
    @Override
    public void loadData() {

    }

    @Override
    public PickerMembersPresenter createPresenter() {
        return new PickerMembersPresenter();
    }

    @Override
    public void setData(List<RosterNode> data) {
        super.setData(data);
        // The previous results are replaced entirely, not appended to.
        searchAdapter.swapItemsNotify(data);
    }

    private PickerSearchAdapter searchAdapter;
    /**
     * Row taps dereference this, so the host must implement the listener interface.
     */
    private PickerMembersFragment.PickerMembersListener listener;

    public void search(String key) {
        presenter.searchMembers(contact, key);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickerMembersFragment.PickerMembersListener) {
            listener = (PickerMembersFragment.PickerMembersListener) context;
        }
    }

    public class PickerSearchAdapter extends BaseViewAdapter<RosterNode> {

        public PickerSearchAdapter(Context context, List<RosterNode> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(LayoutInflater.from(PickerMembersSearchFragment.this.getContext())
                    .inflate(R.layout.item_picker_search, parent, false));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            ImageView avatarIv = holder.imageView(R.id.avatarIv);
            TextView nameTv = holder.textView(R.id.nameTv);
            TextView onlineTv = holder.textView(R.id.onlineTv);

            // Online users get a disabled checkbox and offline users an enabled one. The checkbox
            // is then hidden below, and only the online or offline label shows.
            CheckBox selectCk = (AppCompatCheckBox) holder.view(R.id.selectCk);
            final RosterNode node = getItem(position);
            if (AppClient.getInstance().getPresenceManage().isUserOnline(node.id())) {
                onlineTv.setText(String.format("[%s]", ResourcesUtil.getString(R.string.online)));
                selectCk.setEnabled(false);
            } else {
                onlineTv.setText(String.format("[%s]", ResourcesUtil.getString(R.string.offline)));
                selectCk.setEnabled(true);
            }
            GlideUtil.loadAvatar(node.id(), avatarIv);
            selectCk.setVisibility(View.GONE);
            // A tap reports the node to the host through onMembersItemClick, the same call the
            // list fragment makes in single mode.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMembersItemClick(node);
                }
            });
            // Uses the node's own name, whereas the picks panel looks names up by id.
            nameTv.setText(node.name());
        }
    }
}
