/*
 * Lets the user pick a set of contacts plus up to four pictures and some text, then sends that
 * content to every picked contact as separate messages. Contacts come back from
 * NewContactsPickerActivity (request 2) into memberAdapter, and pictures come back from
 * GLPicturePickerActivity (request 1) into picAdapter. The two count labels are refreshed from
 * these adapters. sendMsg checks the input, then runs the text send and the picture send as two
 * separate Observable chains tied to the activity's DESTROY event. When a chain completes, it
 * opens Main_Activity, shows a success toast and finishes this screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.media.image.PmBitmapFactory;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.service.MessageService;
import cn.com.obmenix.pm.ui.adapter.ListMemberAdapter;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.MyLog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.Transformers;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import rx.Observable;

import sj.keyboard.CommonEmojiFilter;

import timber.log.Timber;

import top.zibin.luban.Luban;

public class MsgMassActivity extends ToolbarActivity {
    @BindView(R.id.member_recycler)
    RecyclerView memberRecycler;
    @BindView(R.id.pic_recycler)
    RecyclerView picRecycler;
    @BindView(R.id.sliding_panel)
    SlidingUpPanelLayout panel;
    @BindView(R.id.chat_send_tv)
    EditText editText;

    @BindView(R.id.select_info_tv)
    TextView selectInfoTv;

    @BindView(R.id.pic_tv)
    TextView picTv;

    /**
     * Holds the chosen contacts. Its items are both the recipient list for every send and the
     * preselection handed to the contact picker.
     */
    ListMemberAdapter memberAdapter;
    MassPicAdapter picAdapter;
    private CommonEmojiFilter emojiFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_msg);
        setTitle(R.string.msg_mass_text);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        memberRecycler.setLayoutManager(llm);
        memberAdapter = new ListMemberAdapter(this, new ArrayList<Contact>());
        memberRecycler.setAdapter(memberAdapter);
        // Every kind of adapter change rewrites the selected-member label, so the count stays
        // correct whether the list is swapped, inserted into or trimmed.
        memberAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
            }
        });

        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_color));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        memberRecycler.addItemDecoration(decoration);

        // GridLayoutManager extends LinearLayoutManager, so it can be held in this type; 4 columns
        // lay the picture tiles out in a vertical grid.
        LinearLayoutManager picLLm = new GridLayoutManager(this, 4);
        picLLm.setOrientation(LinearLayoutManager.VERTICAL);
        picRecycler.setLayoutManager(picLLm);
        // Starts empty, so the grid shows only the add tile until pictures are picked.
        picAdapter = new MassPicAdapter(this, new ArrayList<Pic>());
        picRecycler.setAdapter(picAdapter);

        selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
        // Shows the current picture count against the fixed limit of 4 that MassPicAdapter also
        // enforces.
        picTv.setText(ResourcesUtil.getString(R.string.mass_pic_num, picAdapter.getItemsCount(), 4));

        emojiFilter = new CommonEmojiFilter();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit hands the field and the changed range to CommonEmojiFilter.
                emojiFilter.filter(editText, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick
    public void selectRoster() {
        // The current members go out as "extra_contacts" so the picker starts from the existing
        // selection; request code 2 routes its result to the contact branch of onActivityResult.
        new ActivityBuilder(NewContactsPickerActivity.class).putParcelableArrayListExtra("extra_contacts", (ArrayList) memberAdapter.getItems()).startForResult(this, 2);
    }

    @OnClick
    public void sendMsg() {
        // Both values are read here on the click and captured as finals by the callables below.
        final String text = editText.getText().toString();
        final List<Pic> items = picAdapter.getItems();

        // The content check comes before the recipient check, so with neither text nor pictures
        // the user sees the empty-message dialog first.
        if (StringUtils.isEmpty(text) && CheckUtils.isEmpty(items)) {
            new MaterialDialog.Builder(this).title(R.string.mass_msg_tips).content(R.string.select_empty_msg).positiveText(R.string.sure).show();
            return;
        }
        if (CheckUtils.isEmpty(memberAdapter.getItems())) {
            new MaterialDialog.Builder(this).title(R.string.mass_msg_tips).content(R.string.select_empty_member).positiveText(R.string.sure).show();
            return;
        }
        // Text and pictures go through two independent chains; when both are present, both run and
        // each one finishes the activity on completion.
        if (!StringUtils.isEmpty(text)) {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    sendTextToMembers(text);
                    return true;
                }
            })
                    .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(Transformers.switchSchedulers())
                    .subscribe(new SimpleSubscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                            new ActivityBuilder(Main_Activity.class).start();
                            toastMessage(R.string.mass_msg_success);
                            finish();
                        }
                    });
        }
        if (!CheckUtils.isEmpty(items)) {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The member list is read when the callable runs, not when the button was
                    // tapped.
                    sendPics(items, memberAdapter.getItems());
                    return true;
                }
            })
                    .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(Transformers.switchSchedulers())
                    .subscribe(new SimpleSubscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                            new ActivityBuilder(Main_Activity.class).start();
                            toastMessage(R.string.mass_msg_success);
                            finish();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            showWaitDialog(R.string.waiting);
                        }
                    });
        }
    }

    /**
     * Prepares each picture once in the image cache, then sends one message per contact that
     * carries its own attachment object for that picture.
     */
    private void sendPics(List<Pic> pics, List<Contact> contacts) {
        for (Pic pic : pics) {
            File file = null;
            String path = null;
            // The suffix is the text after the last dot: "a.b.png" gives "png", and a name with no
            // dot gives the literal string "null".
            String name = new File(pic.path).getName();
            String suffix = name.lastIndexOf(".") == -1 ? "null" : name.substring(name.lastIndexOf(".") + 1); // jpg
            // The cached copy is renamed to the current milliseconds plus the suffix, for example
            // "<millis>.png", so every picture gets its own cache entry.
            String fileName = System.currentTimeMillis() + "." + suffix;
            // Pictures picked as original are written through PmBitmapFactory.saveImage into the
            // cache directory under the new name, without Luban compression.
            if (pic.original) {
                PmBitmapFactory.saveImage(pic.path, PmApp.imageCacheDir + "/" + fileName);
                path = PmApp.imageCacheDir + "/";
            } else {
                // When BitmapUtils.isGif holds for the source, the file is copied unchanged under the
                // new name.
                if (BitmapUtils.isGif(pic.path)) { // 不用压缩的图片
                    FileUtils.copyFile(new File(pic.path), new File(PmApp.imageCacheDir + "/" + fileName));
                    path = PmApp.imageCacheDir + "/";
                } else { // 压缩
                    try {
                        // Luban writes its output into imageCacheDir, and ignoreBy(300) sets its
                        // size threshold. path and fileName are then taken from the returned file,
                        // replacing the timestamp name.
                        file = Luban.with(this)
                                .setTargetDir(PmApp.imageCacheDir) // 缓存压缩图片路径
                                .ignoreBy(300)
                                .get(pic.path); // 传入要压缩的图片
                        path = file.getParent() + "/";
                        MyLog.debug("MsgMassActivity", "sendPhoto: path: " + path);
                        fileName = file.getName();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A picture that fails to compress is skipped, so no contact gets a
                        // message for it, and the loop moves on to the next picture.
                        continue;
                    }
                }
            }

            // One guid per picture is shared by all its per-contact attachments and also forms the
            // message body, e.g. "{<guid>}".
            final String guid = UUID.randomUUID().toString();
            // Counts contacts so that only the first message for a picture is marked as not
            // reusing the attachment; every later one is marked as reused.
            int particpiantIndex = 0;
            for (Contact contact : contacts) {
                final Message.Attachment obj = new Message.Attachment();
                obj.progress = 0; // 进度
                obj.path = path;
                obj.name = fileName;

                obj.format = suffix; // 扩展名

                // The size is read from the cached file on disk and cast to int.
                obj.size = (int) new File(path + fileName).length(); //大小

                obj.guid = guid;
                obj.time = 0;

                obj.ftType = Message.Attachment.FtType.AUTODISPLAY;
                obj.direction_upload = true;

                // A blacklisted contact gets an attachment already marked FAIL instead of
                // INPROGRESS, but the message is still created and sent.
                obj.ftresult = AppClient.getInstance().getNewBlackListManager().isBlacklisted(contact.id) ? Message.Attachment.FtResult.FAIL : Message.Attachment.FtResult.INPROGRESS;
                Message message = MessageService.createMessage(contact, "{" + obj.guid + "}");
                message.addAttachment(obj);
                message.setAttachmentReused(particpiantIndex > 0);
                MessageService.sendMessage(message);
                particpiantIndex++;
            }
        }
    }

    /**
     * Splits the text into 800-character chunks and sends each chunk to every member before moving
     * to the next. For example, 1700 characters give the chunks 0–800, 800–1600 and 1600–1700, so
     * 2 contacts receive 6 messages in total.
     */
    private void sendTextToMembers(String text) {
        final StringBuilder stb = new StringBuilder(text);
        // 按每段800字符拆分发送
        for (int i = 0; i < stb.length(); i += 800) {
            // When exactly 800 or more characters remain, a full chunk is cut; otherwise the
            // remainder is taken.
            String text2 = stb.length() >= i + 800 ? stb.substring(i, i + 800) : stb.substring(i);
            for (Contact contact : memberAdapter.getItems()) {
                MessageService.sendMessage(MessageService.createMessage(contact, text2));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the picture picker and request 2 is the contact picker; cancelled results
        // and other codes are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A single original flag from the picker applies to every picture in this batch.
            boolean extra_original = data.getBooleanExtra("extra_original", false);
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("extra_selects"); // 路径
            for (String path : stringArrayListExtra) {
                Pic pic = new Pic();
                pic.original = extra_original;
                pic.path = path;
                picAdapter.addItem(pic);
                Timber.tag("MsgMassActivity").d("path: %s", path);
            }
            picAdapter.notifyDataSetChanged();
            // The picture adapter has no data observer, so its label is refreshed here by hand.
            picTv.setText(ResourcesUtil.getString(R.string.mass_pic_num, picAdapter.getItemsCount(), 4));
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // 选择联系人
            ArrayList<Contact> extra_contacts = data.getParcelableArrayListExtra("extra_contacts");
            // The picker's result replaces the whole member list rather than adding to it.
            memberAdapter.swapItemsNotify(extra_contacts);
            selectInfoTv.setText(ResourcesUtil.getString(R.string.mass_select_info, memberAdapter.getItemsCount()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sliding panel, and only finishes the screen when the
        // panel is not expanded.
        if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            finish();
        }
    }

    /**
     * Grid of picked pictures with a trailing add tile while fewer than 4 are picked.
     */
    private class MassPicAdapter extends BaseViewAdapter<Pic> {

        int itemSize;

        public MassPicAdapter(Context context, List<Pic> items) {
            // Measures the screen from the context once, in the constructor, so every tile in this
            // adapter gets the same side.
            super(context, items);
            // Square tile side: e.g. 1080 from ScreenUtils.getScreenWidth and 180 from DimenUtils.dpToPx(60f) give
            // (1080 - 180) / 5 = 180.
            itemSize = (ScreenUtils.getScreenWidth(context) - DimenUtils.dpToPx(60f)) / 5;
        }

        @Override
        public int getItemCount() {
            // With 4 pictures the add tile is dropped. Otherwise one extra cell is added: 2
            // pictures give 3 cells, and 0 pictures give 1 cell.
            if (getItemsCount() == 4) {
                return getItemsCount();
            }
            return getItemsCount() + 1;
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(this.createView(parent, R.layout.item_wrapper_layout_grid));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder vh, int position) {
            ImageView contentIv = vh.imageView(R.id.wrapper_content_iv);
            contentIv.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            // The last position is the add tile only while below the limit. Its picker allows the
            // remaining slots, e.g. 1 picked gives a maximum of 3, and it uses request 1.
            if (getItemsCount() != 4 && position == getItemCount() - 1) {
                GlideUtil.loadResource(R.mipmap.grey_a4a5a6_add, contentIv);
                contentIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MsgMassActivity.this, GLPicturePickerActivity.class);
                        intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.send));
                        intent.putExtra("extra_max_selected_pics", 4 - getItemsCount());
                        intent.putExtra("extra_only_show_picture", true);
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                // Holders are recycled, so a holder that was the add tile must lose its picker
                // click when it shows a picture.
                contentIv.setOnClickListener(null);
                GlideUtil.loadImage("file://" + getItem(position).path, contentIv);
            }
        }
    }

    /**
     * One picked picture: its local path and whether it was picked as original, which selects the
     * save route in sendPics.
     */
    private class Pic {
        private boolean original;
        String path;
    }
}
