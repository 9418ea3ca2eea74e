/*
 * Shows discuss-group nodes in a vertical list with checkboxes, loads them lazily through the
 * presenter, and reports each toggle to the host activity when that activity implements
 * MassPickerListener. The checked state lives in each RSNode's check flag, so every rebind of a
 * row redraws from the nodes. A bus subscription keyed "tag_picker_discuss_remove" clears a node's
 * flag when a discuss contact is removed elsewhere. That subscription is bound to this fragment
 * and released in onDestroy.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.event.PickerEvent;
import cn.com.obmenix.pm.listener.MassPickerListener;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.presenter.DiscussSelectPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;

import io.reactivex.functions.Consumer;

import java.util.List;

public class DiscussSelectFragment extends LazyLceFragment<List<RSNode>, BaseLceView<List<RSNode>>, DiscussSelectPresenter> {

    /**
     * Filled by the generated view binding after the layout is inflated. The adapter is attached
     * only later, in setData.
     */
    @BindView(R.id.recycler_view)
    public RecyclerView mRecycler;

    /**
     * Created by the first setData call and reused after that, so it stays null until data first
     * arrives.
     */
    public DiscussListAdapter discussAdapter;
    /**
     * Set only when the attaching activity implements MassPickerListener, and cleared in onDetach;
     * row clicks skip the report while it is null.
     */
    public MassPickerListener pickerListener;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_contact_discuss;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MassPickerListener) {
            pickerListener = (MassPickerListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is bound to this fragment and delivered on the main thread, because its
        // handler changes adapter state and redraws the list.
        RxBusBuilder.create(PickerEvent.class).withBound(this).withKey("tag_picker_discuss_remove")
                .withMode(RxBusMode.Main).subscribe(new Consumer<PickerEvent>() {
            @Override
            public void accept(PickerEvent event) {
                //移除一个后 取消选中
                uncheckContact(event.getContact());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every bus subscription bound to this fragment, including the one made in
        // onCreate.
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pickerListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Only discuss-type contacts are matched. The first node whose id equals the contact id
     * (compared with TextUtils.equals) is unchecked, the whole list is redrawn, and the search
     * stops. For example, removing discuss contact "7" clears node "7", while a user contact with
     * id "7" is ignored.
     */
    public final void uncheckContact(Contact contact) {
        if (contact.type != Contact.Type.discuss) return;
        List<RSNode> rsNodes = discussAdapter.getItems();
        for (RSNode node : rsNodes) {
            if (TextUtils.equals(node.id, contact.id)) {
                node.check = false;
                discussAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void loadDataLazily() {
        presenter.loadDiscussNodes();
    }

    @Override
    public void setData(List<RSNode> data) {
        super.setData(data);
        hasData = true;
        // The first delivery builds the adapter and a 0.5dp divider with no header or footer
        // divider. Later deliveries only swap items into the existing adapter, so the decoration
        // is never added twice.
        if (discussAdapter == null) {
            discussAdapter = new DiscussListAdapter(getContext(), data);
            SimpleItemDecoration decoration = new SimpleItemDecoration();
            decoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivider));
            decoration.setDivideMode(0);
            decoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
            decoration.showHeaderDecoration(false);
            decoration.showFooterDecoration(false);
            this.mRecycler.setAdapter(discussAdapter);
            this.mRecycler.addItemDecoration(decoration);
        } else discussAdapter.swapItemsNotify(data);
    }

    @Override
    public DiscussSelectPresenter createPresenter() {
        return new DiscussSelectPresenter();
    }

    /**
     * Binds each RSNode to a row showing its name, the default avatar and a checkbox that mirrors
     * the node's check flag.
     */
    public class DiscussListAdapter extends BaseViewAdapter<RSNode> {

        public DiscussListAdapter(Context context, List<RSNode> nodes) {
            super(context, nodes);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_contact_group_node));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            RSNode rsNode = getItem(position);
            holder.textView(R.id.name_text).setText(rsNode.name);
            GlideUtil.loadResource(R.drawable.ic_default_avatar, holder.imageView(R.id.avatar_image));
            CheckBox checkBox = (CheckBox) holder.view(R.id.checkbox);
            checkBox.setChecked(rsNode.check);
            // The node is stored as the row's tag, and the click handler reads that tag. A
            // recycled row therefore acts on whichever node was bound to it last.
            holder.itemView.setTag(rsNode);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    RSNode node = (RSNode) view.getTag();
                    // The new state is the inverse of what the checkbox currently shows. It is
                    // written to the node first, so a later rebind shows the same state.
                    node.check = !checkBox.isChecked();
                    checkBox.setChecked(node.check);
                    if (pickerListener != null) {
                        // Builds a new discuss-type Contact from the node's id and name and
                        // reports it together with the new check state.
                        Contact contact = new Contact(node.id, Contact.Type.discuss);
                        contact.name = node.name;
                        pickerListener.select(contact, node.check);
                    }
                }
            });
        }
    }
}
