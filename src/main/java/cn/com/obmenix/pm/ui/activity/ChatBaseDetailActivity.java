/*
 * Abstract base for chat detail screens: it works out which Contact the screen is about and offers
 * shared actions to subclasses. onCreate calls initData, which takes the contact from saved state,
 * else from the launching intent, else from the conversation manager's current contact. If none of
 * these yields one, it finishes the activity. onSaveInstanceState writes the contact under the
 * same "contact" key that initData reads back on recreation. Subclasses also get a card-name edit
 * dialog and a jump to chat history search.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ChatConversationManager;
import cn.com.obmenix.pm.manager.DndManager;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public abstract class ChatBaseDetailActivity extends ToolbarActivity {
    /**
     * Fetched from AppClient in initData, so they are null until super.onCreate has run.
     */
    public ChatConversationManager conversationManager;
    public Contact contact;
    public DndManager dndManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contact != null) {
            outState.putParcelable("contact", contact);
        }
    }

    /**
     * Saved state takes priority over the intent, so a recreated activity keeps its contact
     * instead of re-reading the extra.
     */
    private void initData(Bundle savedInstanceState) {
        conversationManager = AppClient.getInstance().getChatConversationManager();
        dndManager = AppClient.getInstance().getDndManager();
        if (savedInstanceState != null) {
            contact = savedInstanceState.getParcelable("contact");
        } else {
            if (getIntent() != null) {
                contact = getIntent().getParcelableExtra("contact");
            }
        }
        if (contact == null) {
            // 尝试获取当前联系人
            contact = conversationManager.getCurrentContact();
        }
        // finish() only schedules closing; contact is still null for the rest of the onCreate call
        // that led here.
        if (contact == null) {
            finish();
        }
    }

    /**
     * Each subclass supplies this; nothing in this class calls it.
     */
    public abstract void onCardNameSaveSuccess(String cardName);

    public void changeCardName(String cardName) {

    }

    /**
     * oldCardName must be non-null, because its length is used to put the cursor at the end of the
     * prefilled text.
     */
    public void showCardNameDialog(String oldCardName) {
        View view = LayoutInflater.from(this).inflate(R.layout.dig_card_name, null);
        EditText editText = view.findViewById(R.id.auto_complete_text_view);
        editText.setText(oldCardName);
        editText.setSelection(oldCardName.length());
        new MaterialDialog.Builder(this)
                .title(R.string.edit_card_name)
                .customView(view, false)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // 延时关闭软键盘
                        Observable.defer(new Func0<Observable<Integer>>() {
                            @Override
                            public Observable<Integer> call() {
                                // The single value is delivered 30 ms later on the main thread,
                                // and the DESTROY binding drops it if the activity is destroyed
                                // within that delay.
                                return Observable.just(1);
                            }
                        }).delay(30L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                .compose(ChatBaseDetailActivity.this.<Integer>bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        EmoticonsKeyboardUtils.closeSoftKeyboard(ChatBaseDetailActivity.this);
                                    }
                                });
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The edited text is passed as typed, including an empty string.
                        changeCardName(editText.getText().toString());
                    }
                })
                .show();
    }

    /**
     * The contact travels under extra_contact, a different key from the "contact" key this class
     * reads in initData.
     */
    public void toChatHistory() {
        Intent intent = new Intent(ChatBaseDetailActivity.this, LTSearchChatHistoryActivity.class);
        intent.putExtra("extra_contact", contact);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
