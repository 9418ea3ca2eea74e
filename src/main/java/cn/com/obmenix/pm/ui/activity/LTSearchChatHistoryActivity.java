package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang.time.DateFormatUtils;

import rx.Observable;

/**
 * Entry screen for searching one contact's chat history: member filter, date, pictures and files,
 * plus full-text search and clearing from the menu. "extra_contact" must be present, because
 * contact is dereferenced everywhere without a null check.
 */
public class LTSearchChatHistoryActivity extends ToolbarActivity {

    public enum ItemType {
        GROUPMEMBER,
        DATE,
        PICTURE,
        FILE
    }

    public static class Label {
        public ItemType type;
        public String text;

        public Label(ItemType type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    public class LTLabelsAdapter extends BaseViewAdapter<Label> {

        public LTLabelsAdapter(Context context, List<Label> list) {
            super(context, list);
        }


        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            // The value from ScreenUtils.getScreenWidth minus DimenUtils.dpToPx(100) is split into three equal
            // widths, one per grid column. For example, with 1080 and 300 each label is 260 wide.
            int gap = ScreenUtils.getScreenWidth(tv.getContext()) - DimenUtils.dpToPx(100);
            tv.setWidth(gap / 3);
            tv.setText(getItem(position).text);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_member_label_list));
        }

    }

    public Contact contact;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // contact must be set before onCreate, which reads contact.type right away.
        contact = getIntent().getParcelableExtra("extra_contact");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 127 must match the request code used when starting SelectReplyActivity for the member
        // filter.
        if(requestCode == 127) {
            if(resultCode == RESULT_OK) {
                String uid = data.getStringExtra("uid");
                // An empty member id means nothing was picked, so no search is opened.
                if(TextUtils.isEmpty(uid)) {
                    return;
                }
                Intent intent = new Intent(AppUtils.getAppContext(), FTSMsgListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Same key format as the search menu item, "<id>#<type>". extra_send_id narrows
                // the results to the chosen member.
                intent.putExtra("extra_key", String.format("%s#%s", contact.id, contact.type.toString()));
                intent.putExtra("extra_name", ContactNameHelper.getDisplayName(contact.id, contact.type));
                intent.putExtra("extra_type", 5);
                intent.putExtra("extra_send_id", uid);    // 成员消息筛选
                AppUtils.getAppContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltsearch_chat_history);

        setTitle(R.string.chat_search_history);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_labels);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(layoutManager);

        List<Label> labels = new ArrayList<>();
        // The member filter is offered only for non-user contacts, so the list has three or four
        // entries. Clicks are therefore dispatched by label type, not by position.
        if(contact.type!= Contact.Type.user) {
            labels.add(new Label(ItemType.GROUPMEMBER,
                    ResourcesUtil.getString(R.string.ft_group_members_browser)));   // 群成员消息筛选
        }
        labels.add(new Label(ItemType.DATE,
                ResourcesUtil.getString(R.string.click_and_choose_date_to_search)));  // 按日期筛选
        labels.add(new Label(ItemType.PICTURE,
                ResourcesUtil.getString(R.string.video_file)));
        labels.add(new Label(ItemType.FILE,
                ResourcesUtil.getString(R.string.chat_detail_files)));                  // 聊天文件
        LTLabelsAdapter labelsAdapter = new LTLabelsAdapter(this, labels);
        RecyclerAdapterWithHF rafw = new RecyclerAdapterWithHF(labelsAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                Label label = labelsAdapter.getItem(position);
                if(label.type == ItemType.GROUPMEMBER) {
                    Intent intent = new Intent(LTSearchChatHistoryActivity.this, SelectReplyActivity.class);
                    intent.putExtra("contact", contact);
                    intent.putExtra("extra_title", ResourcesUtil.getString(R.string.chat_detail_reply_someone));
                    intent.putExtra("extra_show_header", false);
                    // The request code must stay 127 to be recognized in onActivityResult.
                    startActivityForResult(intent, 127);
                    overridePendingTransition(R.anim.dialog_bottom_in, 0);
                } else if(label.type == ItemType.DATE) {
                    Intent intent = new Intent(LTSearchChatHistoryActivity.this, LTChatDateHistoryActivity.class);
                    intent.putExtra("extra_contact", contact);
                    // The date view opens on the current day, formatted "yyyy-MM-dd".
                    intent.putExtra("extra_date",
                            DateFormatUtils.format(Calendar.getInstance(), "yyyy-MM-dd"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if(label.type == ItemType.FILE) {
                    Intent intent = new Intent(LTSearchChatHistoryActivity.this, FTSChatFileActivity.class);
                    intent.putExtra("extra_contact", contact);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if(label.type == ItemType.PICTURE) {
                    Intent intent = new Intent(LTSearchChatHistoryActivity.this, FTSChatPictureActivity.class);
                    intent.putExtra("extra_contact", contact);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        rv.setAdapter(rafw);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 3 and 4 are checked in onOptionsItemSelected.
        MenuItem mi = menu.add(0, 3, 0, R.string.label_search);
        mi.setIcon(R.drawable.v_ic_search_white);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mi = menu.add(0, 4, 0, R.string.clear_chat_record);
        mi.setIcon(R.drawable.v_ic_delete);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any id other than 3 opens the clear-history dialog, so a new menu item needs its own
        // branch here.
        if(item.getItemId() == 3) {
            Intent intent = new Intent(AppUtils.getAppContext(), FTSMsgListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_key", String.format("%s#%s", contact.id, contact.type.toString()));
            intent.putExtra("extra_name", ContactNameHelper.getDisplayName(contact.id, contact.type));
            intent.putExtra("extra_type", 5);
            startActivity(intent);
        } else {
            // History is cleared only after the user confirms. The confirm button is drawn in red
            // because the action cannot be undone.
            new MaterialDialog.Builder(LTSearchChatHistoryActivity.this)
                    .title(R.string.title_tips)
                    .content(R.string.clear_chat_history_tips)
                    .positiveText(R.string.menu_confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            clearChatHistory();
                        }
                    })
                    .positiveColor(Color.RED)
                    .negativeText(R.string.cancel)
                    .show();
        }
        return true;
    }

    public final void clearChatHistory() {
        // Bound until DESTROY, so the success toast is not shown after the activity is gone.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AppClient.getInstance().getMessageManager().clearMessages(contact);
                return true;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(Transformers.<Boolean>switchSchedulers())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        toastMessage(ResourcesUtil.getString(R.string.chat_history_clear_success));
                    }
                });
    }
}
