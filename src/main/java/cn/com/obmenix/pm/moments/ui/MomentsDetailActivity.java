/*
 * Shows one moment in detail, loaded by author uid and moment id from the launching intent, and
 * lets the user like it, comment on it, reply to or delete comments, and delete the moment. The
 * loaded moment is the adapter's item at position 0, and every action reads it from there. The
 * emoticon keyboard's tag holds the comment being replied to, or null for a plain comment on the
 * moment. The activity registers with MomentsManager after the adapter exists so that change
 * callbacks can update the list, and it unregisters in onDestroy.
 */
package cn.com.obmenix.pm.moments.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import cn.com.obmenix.moments.util.SimpleEmoijUtils;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.blview.BubbleLayout;
import cn.com.obmenix.pm.blview.BubblePopupHelper;
import cn.com.obmenix.pm.moments.MomentsManager;
import cn.com.obmenix.pm.moments.adapter.MomentsAdapter;
import cn.com.obmenix.pm.moments.entity.Comment;
import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;

import sj.keyboard.SimpleEmoticonsKeyBoard;
import sj.keyboard.filter.EmojiFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.FuncLayout;

/**
 * Listens to MomentsManager for moment changes and to the emoticon keyboard's function-panel
 * events.
 */
public class MomentsDetailActivity extends ToolbarActivity implements MomentsManager.MomentsListener, FuncLayout.OnFuncKeyBoardListener {

    @BindView(R.id.mRecycler) public RecyclerView mRecycler;
    public MomentsAdapter adapter;

    @BindView(R.id.emoticons_keyboard) public SimpleEmoticonsKeyBoard emoticonsKeyBoard;

    public long momentId;
    public String authorUid;
    /**
     * Both static accessors return the same inherited loadingLayout; loadData uses them to set up
     * the empty state.
     */
    public static LoadingLayout getLoadingLayout(MomentsDetailActivity activity) {
        return activity.loadingLayout;
    }
    public static LoadingLayout getEmptyLoadingLayout(MomentsDetailActivity activity) {
        return activity.loadingLayout;
    }

    @Override public boolean isLce() {
        return true;
    }

    @Override public void onNewMoment(Moment moment) {
    }

    @Override public void onMomentDelete(Moment moment) {
    }

    /**
     * MomentsManager calls this after likes and comment changes, and the adapter redraws the
     * matching item in place.
     */
    @Override public void onMomentChanged(Moment moment) {
        adapter.updateItemNotify(moment);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        // A missing extra yields -1, which is still passed to fetchMomentDetail unchecked.
        momentId = getIntent().getLongExtra("extra_moment_id", -1L);
        authorUid = getIntent().getStringExtra("extra_moment_author_uid");
        // The keyboard and adapter are set up before the listener is registered and data is
        // loaded, because onMomentChanged and the load callback both use the adapter.
        setupKeyboard();
        setupRecycler();
        MomentsManager.getInstance().addListener(this);
        loadData();
        setTitle(R.string.detail);
    }

    @Override public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Dismissing the popup here stops its window from outliving the activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Unregistering stops MomentsManager from calling back into a destroyed activity.
        MomentsManager.getInstance().removeListener(this);
    }

    public final void setupKeyboard() {
        emoticonsKeyBoard.addOnFuncKeyBoardListener(this);
        emoticonsKeyBoard.showView();
        // The emoji filter on the input renders typed emoji codes, and the page-set adapter's
        // listener inserts chosen emoticons into the same EditText.
        emoticonsKeyBoard.getEtChat().addEmoticonFilter(new EmojiFilter());
        emoticonsKeyBoard.setAdapter(SimpleEmoijUtils.buildPageSetAdapter(this,
                SimpleEmoijUtils.createEditTextListener(emoticonsKeyBoard.getEtChat())));
        emoticonsKeyBoard.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = emoticonsKeyBoard.getEtChat().getText().toString();
                // Content rejected by StringUtils.isEmpty is never posted; the user only gets the
                // empty-content toast.
                if (StringUtils.isEmpty(content)) {
                    toastMessage(R.string.error_content_empty);
                    return;
                }
                // The comment is posted against the moment at position 0; a comment tag set by
                // onCommentClick turns it into a reply to that comment's author.
                Moment author = adapter.getItem(0);
                Comment replyAs = (Comment) emoticonsKeyBoard.getTag();
                MomentsManager.getInstance().postComment(PmApp.currentUserId(), content, (replyAs != null ? replyAs.getAuthorId() : null),
                        author.getMomentId(), authorUid)
                        .subscribe(new RxHttpSubscriber<Moment>() {
                            // On success the input, reply hint and reply target are cleared, the
                            // button is re-enabled, and the soft keyboard closes.
                            @Override public void onNext(Moment moment) {
                                super.onNext(moment);
                                toastMessage(R.string.moments_prompt_comment_success);
                                emoticonsKeyBoard.getEtChat().setText("");
                                emoticonsKeyBoard.getEtChat().setHint("");
                                emoticonsKeyBoard.setTag(null);
                                emoticonsKeyBoard.getBtnSend().setEnabled(true);
                                EmoticonsKeyboardUtils.closeSoftKeyboard(MomentsDetailActivity.this);
                            }

                            @Override public void onApiError(int code, String error) {
                                super.onApiError(code, error);
                                toastMessage(error);
                            }

                            // The send button stays disabled while the request runs, which
                            // prevents duplicate posts from repeated taps; onNext and onError
                            // re-enable it.
                            @Override public void onStart() {
                                super.onStart();
                                emoticonsKeyBoard.getBtnSend().setEnabled(false);
                            }

                            @Override public void onError(Throwable e) {
                                super.onError(e);
                                emoticonsKeyBoard.getBtnSend().setEnabled(true);
                            }

                            @Override public boolean toastError() {
                                return true;
                            }
                        });
            }
        });
    }


    @Override public void OnFuncPop(int height) {

    }

    @Override public void OnFuncClose() {

    }

    public final void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(llm);
        // With change animations off, item updates from onMomentChanged redraw in place instead of
        // cross-fading the whole row.
        if (mRecycler.getItemAnimator() != null && mRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        adapter = new MomentsAdapter(this, new ArrayList<Moment>(), new MomentsAdapter.OnMomentsActionListener() {
            @Override public void onLikeClick(View showAsDropDown, int position) {
                showCommentPopup(MomentsDetailActivity.this, showAsDropDown, position);
            }

            @Override public void onCommentClick(int position, final Comment comment) {
                // Tapping someone else's comment prepares a reply, while tapping your own offers
                // deletion instead.
                if (!TextUtils.equals(comment.getAuthorId(), PmApp.currentUserId())) {
                    // The keyboard tag records the reply target until a send succeeds or the
                    // popup's comment button clears it.
                    emoticonsKeyBoard.setTag(comment);
                    emoticonsKeyBoard.getEtChat().setHint(ResourcesUtil.getString(R.string.common_reply) + comment.getAuthorName() + ": ");
                    EmoticonsKeyboardUtils.openSoftKeyboard(emoticonsKeyBoard.getEtChat());
                } else {
                    new MaterialDialog.Builder(MomentsDetailActivity.this)
                            .items(ResourcesUtil.getString(R.string.delete))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                // The list has one entry, so any selection deletes the comment
                                // from the moment at position 0.
                                @Override public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    Moment author = adapter.getItem(0);
                                    MomentsManager.getInstance().deleteComment(author, comment);
                                }
                            }).show();
                }
            }

            @Override public void onDeleteMoment(final int position) {
                new MaterialDialog.Builder(MomentsDetailActivity.this)
                        .title(R.string.prompt)
                        .content(R.string.dialog_delete_message)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.delete)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The moment at position 0 is deleted, whatever the position
                                // argument says.
                                Moment moment = adapter.getItem(0);
                                MomentsManager.getInstance().deleteMoment(moment, new SimpleSubscriber<Moment>() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        // A wait dialog covers the request; it is hidden on
                                        // completion, and onNext closes the activity because the
                                        // moment no longer exists.
                                        MomentsDetailActivity.this.showWaitDialog(ResourcesUtil.getString(R.string.deleting));
                                    }

                                    @Override public void onCompleted() {
                                        super.onCompleted();
                                        MomentsDetailActivity.this.hideWaitDialog();
                                    }

                                    @Override public void onNext(Moment moment1) {
                                        super.onNext(moment1);
                                        MomentsDetailActivity.this.finish();
                                    }
                                });
                            }
                        }).show();
            }
        });
        mRecycler.setAdapter(adapter);
    }

    public final void loadData() {
        MomentsManager.getInstance().fetchMomentDetail(authorUid, momentId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<Moment>() {
                    @Override public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override public void onError(Throwable error) {
                        super.onError(error);
                        showError();
                    }

                    @Override public void onNext(Moment moment) {
                        super.onNext(moment);
                        // A null result is treated as a deleted moment: the empty view is shown
                        // with its image hidden and a fixed message.
                        if (moment == null) {
                            getLoadingLayout(MomentsDetailActivity.this).setEmptyImageVisible(false);
                            getEmptyLoadingLayout(MomentsDetailActivity.this).setEmptyText("该动态已经被删除");
                            showEmpty();
                            return;
                        }
                        showContent();
                        // The fetched moment becomes the adapter's item at position 0, which all
                        // other handlers read.
                        adapter.addItemNotify(moment);
                    }
                });
    }

    /**
     * The popup is created once and reused; the tag on its content view holds the position it was
     * last shown for, or -1 when closed.
     */
    public PopupWindow popupWindow;
    public int popupWidth;
    public int popupHeight;

    public static void showCommentPopup(MomentsDetailActivity activity, View view, int position) {
        activity.showPopup(view, position);
    }

    public final void showPopup(View view, final int position) {
        // On first use the bubble is inflated, wrapped in a popup, and its click handlers are
        // attached once.
        if (popupWindow == null) {
            BubbleLayout bl = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.moment_popup, null);
            bl.setTag(position);
            popupWindow = BubblePopupHelper.create(this, bl);
            // Measuring with 0 specs, which are UNSPECIFIED, gives the bubble's natural size;
            // showPopup uses that size to compute offsets.
            bl.measure(0, 0);
            popupWidth = bl.getMeasuredWidth();
            popupHeight = bl.getMeasuredHeight();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override public void onDismiss() {
                    // reset the tag a little later so a tap on the same anchor only closes the popup
                    AppUtils.runOnUIDelayed(new Runnable() {
                        @Override public void run() {
                            popupWindow.getContentView().setTag(-1);
                        }
                    }, 100);
                }
            });

            bl.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emoticonsKeyBoard.setTag(null);
                    popupWindow.dismiss();
                    // The tag is reset at once, not only after the delayed dismiss reset, so the
                    // next tap on any anchor opens the popup again.
                    popupWindow.getContentView().setTag(-1);
                    emoticonsKeyBoard.showView();
                    emoticonsKeyBoard.getEtChat().setHint("");
                    EmoticonsKeyboardUtils.openSoftKeyboard(emoticonsKeyBoard.getEtChat());
                }
            });
            bl.findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like toggles on the moment at position 0; MomentsManager then reports the
                    // change through onMomentChanged.
                    Moment moment = adapter.getItem(0);
                    popupWindow.dismiss();
                    popupWindow.getContentView().setTag(-1);
                    if (moment != null) {
                        MomentsManager.getInstance().likeMoment(moment);
                    }
                }
            });
        } else {
            // click same position item popup will be dismiss
            if ((Integer) popupWindow.getContentView().getTag() == position) {
                popupWindow.getContentView().setTag(-1);
                return;
            }
        }
        Moment m = adapter.getItem(0);
        ((TextView) popupWindow.getContentView().findViewById(R.id.like)).setText(
                m.isLikeByMe() ? R.string.like_remove : R.string.like);
        popupWindow.getContentView().setTag(position);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        popupWindow.setFocusable(true);
        // The x offset puts the popup to the left of the anchor with a 10 px gap. The y offset
        // centres it vertically on the anchor: for a popup 40 px high and an anchor 20 px high,
        // the offset is -30, so the popup moves from the anchor's bottom to 10 px above its top.
        popupWindow.showAsDropDown(view, -(popupWidth + 10), -(popupHeight + view.getHeight()) / 2);
    }
}
