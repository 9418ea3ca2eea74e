/*
 * Shows the files shared in one chat as a list grouped by month, and opens the chat at a file's
 * message when its row is tapped. The contact comes from the extra_contact intent extra in
 * injectDependencies. loadData sends the contact's id and type, joined by '#', to
 * FTSChatFilePresenter.loadFiles, and the presenter hands the messages back through setData, which
 * swaps them into the adapter. Each row shows the sender, the date and the first attachment, with
 * a month header only where the month changes from the row above.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.mvpview.FTSChatFileView;
import cn.com.obmenix.pm.ui.presenter.FTSChatFilePresenter;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FTSChatFileActivity extends ToolbarMvpLceActivity<List<Message>, FTSChatFileView, FTSChatFilePresenter> implements FTSChatFileView {

    /**
     * Read in injectDependencies and used by loadData and the row click; loadData dereferences it,
     * so the extra must be present.
     */
    public Contact contact;
    public FTSChatFileAdapter fileAdapter;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);

        contact = getIntent().getParcelableExtra("extra_contact");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_fts_file);

        setTitle(R.string.mvp_drawer_file);

        RecyclerView fileRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileRecyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(false);
        // Dividers are inset by 15dp, and only on the left side.
        itemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(15.0f));
        itemDecoration.setVerticalPaddingOnlyLeft(true);

        fileRecyclerView.addItemDecoration(itemDecoration);

        fileAdapter = new FTSChatFileAdapter(this, new ArrayList<>());

        // The adapter is wrapped in RecyclerAdapterWithHF, which delivers the item clicks handled
        // here.
        fileRecyclerView.setAdapter(new RecyclerAdapterWithHF(fileAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                super.onItemClick(viewHolder, position);
                Message message = fileAdapter.getItem(position);

                Bundle extras = new Bundle();
                // The message's opaqueTimestamp goes to the chat under extra_ts.
                extras.putString("extra_ts", message.opaqueTimestamp);

                // openChat receives the same contact type and id that the list was loaded for.
                PmApp.getInstance().openChat(FTSChatFileActivity.this, contact.type, contact.id, extras);
            }
        });

        // Loads right away; the results arrive through setData.
        loadData();
    }

    @Override
    public FTSChatFilePresenter createPresenter() {
        return new FTSChatFilePresenter();
    }

    @Override
    public void setData(List<Message> files) {
        fileAdapter.swapItemsNotify(files);
    }

    @Override
    public void loadData() {
        // The key is the id and the type joined by '#', so id 42 with a type whose toString is T
        // gives "42#T".
        presenter.loadFiles(String.format("%s#%s", contact.id, contact.type.toString()));
    }

    /**
     * Each message must have at least one attachment, since binding reads attachments.get(0) for
     * the icon, name and size.
     */
    public class FTSChatFileAdapter extends BaseViewAdapter<Message> {

        public FTSChatFileAdapter(Context context, List<Message> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            Message message = getItem(position);

            TextView sectionText = holder.textView(R.id.text_section);
            ImageView avatar = holder.imageView(R.id.image_avatar);
            TextView name = holder.textView(R.id.text_name);
            TextView time = holder.textView(R.id.text_time);
            ImageView icon = holder.imageView(R.id.image_icon);
            TextView fileName = holder.textView(R.id.text_file_name);
            TextView fileSize = holder.textView(R.id.text_file_size);

            // The month key, shared by the header text and the comparison with the row above.
            String sectionStr = com.yuyh.library.utils.DateUtils.formatDate(message.time(), "yyyy/MM");

            sectionText.setText(sectionStr);

            GlideUtil.loadAvatar(message.from, avatar);
            name.setText(ContactNameHelper.getUserDisplayName(message.from));

            time.setText(com.yuyh.library.utils.DateUtils.formatDate(message.time(), "yyyy/MM/dd"));

            icon.setImageResource(FileOperation.getFileIconResId(message.attachments.get(0).format));

            fileName.setText(message.attachments.get(0).name);
            fileSize.setText(Utils.formatFileSize(message.attachments.get(0).size));

            // The header shows on row 0 and on any row whose month differs from the row above:
            // months A, A, B show headers on rows 0 and 2 only. Headers group correctly only if
            // messages from the same month are next to each other in the list.
            boolean visible = true;
            if (position > 0) {
                Message nextMessage = getItem(position - 1);
                String nextSectionStr = com.yuyh.library.utils.DateUtils.formatDate(nextMessage.time(), "yyyy/MM");
                if (TextUtils.equals(sectionStr, nextSectionStr)) {
                    visible = false;
                }
            }

            sectionText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_fts_file));
        }
    }
}
