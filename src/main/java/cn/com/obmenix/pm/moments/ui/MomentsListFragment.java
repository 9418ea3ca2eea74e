/*
 * Shows a pull-to-refresh, pageable list of moments with a profile header, and lets the user like,
 * comment on, reply to and delete moments and their comments through an emoticon keyboard and a
 * bubble popup. loadData fetches the first page, and showMoments builds the adapter, header,
 * refresh and load-more wiring on its first call, then only swaps or appends items on later calls.
 * The shared field position records which list row the keyboard or popup is acting on; it is set
 * by comment clicks and showMorePopup and read by the send button and OnFuncPop. Changes made
 * elsewhere reach the list through the MomentsManager listener callbacks, which are registered in
 * onAttach and removed in onDetach.
 */
package cn.com.obmenix.pm.moments.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import cn.com.obmenix.moments.util.SimpleEmoijUtils;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.blview.BubbleLayout;
import cn.com.obmenix.pm.blview.BubblePopupHelper;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.moments.MomentsManager;
import cn.com.obmenix.pm.moments.adapter.MomentsAdapter;
import cn.com.obmenix.pm.moments.entity.Comment;
import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.List;

import rx.Observable;
import sj.keyboard.SimpleEmoticonsKeyBoard;
import sj.keyboard.filter.EmojiFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.FuncLayout;

import timber.log.Timber;

public class MomentsListFragment extends BaseFragment implements MomentsManager.MomentsListener, FuncLayout.OnFuncKeyBoardListener {

  @BindView(R.id.ptr_layout)
  public PtrFrameLayout ptrFrameLayout;
  @BindView(R.id.recycler)
  public RecyclerView mRecycler;

  @BindView(R.id.keyboard)
  public SimpleEmoticonsKeyBoard emoticonsKeyBoard;

  public MomentsAdapter adapter;
  public LinearLayoutManager layoutManager;

  public PopupWindow popupWindow;
  /**
   * Row index in recyclerAdapter's numbering, which includes the header; it is turned into an
   * adapter index through getRealPosition before use.
   */
  public int position;
  /**
   * Measured once when the popup is first created, and used later to place it beside the tapped
   * view.
   */
  public int popupWidth, popupHeight;
  /**
   * False until the first showMoments call has built the adapter and list wiring.
   */
  public boolean initialized;

  public RecyclerAdapterWithHF recyclerAdapter;

  public String userId;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    MomentsManager.getInstance().addListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // The value stored under EXTRA_GROUP_ID selects group loading in loadData and loadMore; when
      // it is empty, the general moment list is used.
      userId = bundle.getString(MomentsListActivity.EXTRA_GROUP_ID, null);
    }
  }

  @Override
  public int getLayoutRes() {
    return R.layout.moment_fragment_list;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Kept off until the first page arrives; showMoments then enables it when that page is full.
    ptrFrameLayout.setLoadMoreEnable(false);
    setupKeyboard();

    loadData();
  }

  @Override
  public void onMomentChanged(Moment moment) {
    // adapter stays null until the first page is shown, so events that arrive earlier are dropped
    // rather than applied to a list that does not exist yet.
    if (adapter == null) return;
    adapter.updateItemNotify(moment);
  }

  @Override
  public void onMomentDelete(Moment moment) {
    if (adapter == null) return;
    adapter.removeNotify(moment);
  }

  @Override
  public void onNewMoment(Moment moment) {
    if (adapter == null) return;
    // New moments go to index 0 of the adapter, the top of the list just under the header.
    adapter.addItemNotify(moment, 0);
  }

  @Override
  public void OnFuncPop(int height) {
    if (layoutManager != null) {
      // Scrolls back to the row being commented on when the keyboard panel opens, so that row
      // stays on screen.
      layoutManager.scrollToPosition(position);
    }
  }

  @Override
  public void OnFuncClose() {
  }

  @Override
  public void onDetach() {
    super.onDetach();
    MomentsManager.getInstance().removeListener(this);
  }

  public final void setupKeyboard() {
    emoticonsKeyBoard.addOnFuncKeyBoardListener(this);
    // The keyboard starts hidden and is shown only by a comment click or the popup's comment
    // action.
    emoticonsKeyBoard.hideView();
    emoticonsKeyBoard.getEtChat().addEmoticonFilter(new EmojiFilter());
    emoticonsKeyBoard.setAdapter(SimpleEmoijUtils.buildPageSetAdapter(getActivity(),
            SimpleEmoijUtils.createEditTextListener(emoticonsKeyBoard.getEtChat())));

    emoticonsKeyBoard.getBtnSend().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // send comment.
        String content = emoticonsKeyBoard.getEtChat().getText().toString();
        // When StringUtils.isEmpty accepts the text, only a toast is shown and nothing is posted.
        if (StringUtils.isEmpty(content)) {
          MomentsListFragment.this.toastMessage(R.string.post_empty);
          return;
        }

        // The target moment comes from the shared position, so the row set by the last comment
        // click or popup action is the one that receives the comment.
        Moment moment = adapter.getItem(recyclerAdapter.getRealPosition(position));
        Comment targetComment = (Comment) emoticonsKeyBoard.getTag();

        // Stays null for a top-level comment; the keyboard tag holds a Comment only when replying,
        // and the popup's comment action clears it.
        String targetUid = null;
        if (targetComment != null) {
          targetUid = targetComment.getAuthorId();
        }

        MomentsManager.getInstance()
                .postComment(PmApp.currentUserId(), content, targetUid,
                        moment.getMomentId(), moment.getAuthorId())
                .subscribe(new RxHttpSubscriber<Moment>() {
                  @Override
                  public void onNext(Moment m) {
                    super.onNext(m);
                    MomentsListFragment.this.toastMessage(R.string.post_succ);
                    emoticonsKeyBoard.getEtChat().setText("");
                    emoticonsKeyBoard.getEtChat().setHint("");

                    // The button is disabled in onStart and enabled again here or in onError, so
                    // one post cannot be sent twice while a request is still running.
                    emoticonsKeyBoard.getBtnSend().setEnabled(true);
                    emoticonsKeyBoard.hideView();
                    EmoticonsKeyboardUtils.closeSoftKeyboard(MomentsListFragment.this.getContext());
                  }

                  @Override
                  public boolean toastError() {
                    return true;
                  }

                  @Override
                  public void onApiError(int code, String message) {
                    super.onApiError(code, message);
                    MomentsListFragment.this.toastMessage(message);
                  }

                  @Override
                  public void onError(Throwable e) {
                    super.onError(e);
                    emoticonsKeyBoard.getBtnSend().setEnabled(true);
                  }

                  @Override
                  public void onStart() {
                    super.onStart();
                    // Disables sending for the length of the request.
                    emoticonsKeyBoard.getBtnSend().setEnabled(false);
                  }
                });
      }
    });
  }

  public final void showMoments(List<Moment> moments, boolean replace) {
    if (!initialized) {
      // The adapter is built once from the first page, so replace has no effect on this call.
      adapter = new MomentsAdapter(getContext(), moments, new MomentsAdapter.OnMomentsActionListener() {
        @Override
        public void onDeleteMoment(final int position) {
          new MaterialDialog.Builder(getActivity())
                  .title(R.string.delete_moment_title)
                  .content(R.string.delete_moment_msg)
                  .negativeText(R.string.btn_cancel)
                  .positiveText(R.string.delete)
                  .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                      // The position captured by the callback is read only when the user confirms,
                      // then mapped through getRealPosition to an adapter index.
                      Moment moment = adapter.getItem(recyclerAdapter.getRealPosition(position));

                      MomentsManager.getInstance().deleteMoment(moment, new SimpleSubscriber<Moment>() {
                        @Override
                        public void onStart() {
                          super.onStart();
                          // The progress bar shown here is dismissed in onCompleted.
                          MomentsListFragment.this.showProgressBar(R.string.working_doing);
                        }

                        @Override
                        public void onCompleted() {
                          super.onCompleted();
                          MomentsListFragment.this.dismissProgressBar();
                        }
                      });
                    }
                  }).show();
        }

        @Override
        public void onCommentClick(final int position, final Comment comment) {
          MomentsListFragment.this.position = position;
          // Tapping another user's comment starts a reply to that user, and tapping one's own
          // comment offers to delete it instead.
          if (!TextUtils.equals(comment.getAuthorId(), PmApp.currentUserId())) {
            // The tag passes the replied-to comment to the send handler, which posts to that
            // comment's author.
            emoticonsKeyBoard.setTag(comment);
            emoticonsKeyBoard.showView();
            emoticonsKeyBoard.getEtChat().setHint(getString(R.string.reply) + comment.getAuthorName() + ": ");
            // The soft keyboard is opened 50 ms after showView rather than at once.
            AppUtils.runOnUIDelayed(new Runnable() {
              @Override
              public void run() {
                EmoticonsKeyboardUtils.openSoftKeyboard(emoticonsKeyBoard.getEtChat());
              }
            }, 50L);
          } else {
            new MaterialDialog.Builder(getActivity())
                    .items(new String[]{getString(R.string.delete)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                      @Override
                      public void onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                        Moment moment = adapter.getItem(recyclerAdapter.getRealPosition(position));
                        MomentsManager.getInstance().deleteComment(moment, comment);
                      }
                    }).show();
          }
        }

        @Override
        public void onLikeClick(View view, int position) {
          // show popup
          showMorePopup(view, position);
        }
      });
      recyclerAdapter = new RecyclerAdapterWithHF(adapter);
      // The header must be added before setHeaderCount below reads getHeadSize, so that the
      // divider skips it.
      recyclerAdapter.addHeader(createHeaderView());
      mRecycler.setAdapter(recyclerAdapter);

      layoutManager = new LinearLayoutManager(getContext());
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      mRecycler.setLayoutManager(layoutManager);
      if (mRecycler.getItemAnimator() != null) {
        if (mRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
          SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycler.getItemAnimator();
          // With change animations off, updateItemNotify redraws the changed row in place instead
          // of cross-fading it.
          itemAnimator.setSupportsChangeAnimations(false);
        }
      }

      // A page of exactly 10 moments is taken to mean more may follow; for example, a first page
      // of 7 leaves load-more off.
      boolean loadMore = moments.size() == 10;
      ptrFrameLayout.setLoadMoreEnable(loadMore);
      // header in our app
      final MaterialHeader header = new MaterialHeader(getActivity());
      int[] colors = {getResources().getColor(R.color.primary)};
      header.setColorSchemeColors(colors);
      header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
      header.setPadding(0, DimenUtils.dpToPx(15), 0, DimenUtils.dpToPx(10));
      header.setPtrFrameLayout(ptrFrameLayout);
      ptrFrameLayout.setLoadingMinTime(1000);
      ptrFrameLayout.setDurationToCloseHeader(200);
      ptrFrameLayout.setHeaderView(header);
      ptrFrameLayout.setEnabledNextPtrAtOnce(false);
      ptrFrameLayout.addPtrUIHandler(header);

      ptrFrameLayout.setPtrHandler(new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
          // A pull-to-refresh fetches the first page again, and loadData replaces the whole list
          // with it.
          loadData();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
          return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
      });

      ptrFrameLayout.setFooterView(new PmLoadMoreViewFooter());
      ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
        @Override
        public void loadMore() {
          // The last moment's id is the paging cursor for the next request.
          Moment moment = adapter.getLastItem();
          if (moment != null) {
            Observable task;
            if (StringUtils.isEmpty(userId)) {
              task = MomentsManager.getInstance()
                      .fetchMoments(moment.getMomentId())
                      .compose(bindUntilEvent(FragmentEvent.DESTROY));
            } else {
              task = MomentsManager.getInstance().fetchGroupMoments(userId, moment.getMomentId())
                      .compose(bindUntilEvent(FragmentEvent.DESTROY));
            }
            task.subscribe(new RxHttpSubscriber<List<Moment>>() {
              @Override
              public void onNext(List<Moment> listBeans) {
                super.onNext(listBeans);
                showMoments(listBeans, false);
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                // Failure reports true, the same value a full page gives, so loading more can be
                // tried again.
                ptrFrameLayout.loadMoreComplete(true);
              }
            });
          } else {
            // With no last item there is nothing to page from, so loading more ends with false.
            ptrFrameLayout.loadMoreComplete(false);
          }
        }
      });

      SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
      itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
      itemDecoration.setDivideMode(0);
      // Gives the divider the header count so it can leave the header row out.
      itemDecoration.setHeaderCount(recyclerAdapter.getHeadSize());
      itemDecoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
      itemDecoration.showHeaderDecoration(false);
      itemDecoration.showFooterDecoration(false);
      mRecycler.addItemDecoration(itemDecoration);

      initialized = true;
    } else {
      // Later pages repeat the full-page test: a 10-item result keeps load-more on, and a shorter
      // one turns it off.
      ptrFrameLayout.setLoadMoreEnable(moments.size() == 10);
      if (ptrFrameLayout.isRefreshing()) {
        ptrFrameLayout.refreshComplete();
      }
      // Refresh results come in with replace true and swap out every item, while load-more results
      // are appended after the current items.
      if (replace) {
        adapter.swapItemsNotify(moments);
      } else {
        adapter.addItemsNotify(moments);
      }
      if (ptrFrameLayout.isLoadingMore()) {
        ptrFrameLayout.loadMoreComplete(moments.size() == 10);
      }
    }
  }

  public final View createHeaderView() {
    // Inflating with a null root leaves the view without layout params, which is why lp may be
    // null below.
    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.moment_header_view, null, false);
    TextView name = headerView.findViewById(R.id.moment_name);
    name.setText(PmApp.getInstance().getLoginUserName());
    ViewGroup.LayoutParams lp = headerView.getLayoutParams();

    ImageView avatar = headerView.findViewById(R.id.avatar);
    ImageView cover = headerView.findViewById(R.id.img_bg);
    // image size
    int screenWidth = ScreenUtils.getScreenWidth(getActivity());
    // Golden-ratio cover. For example, a 1080 px wide screen gives a 667 px tall cover. The header
    // adds DimenUtils.dpToPx(30) below it.
    int height = (int) (screenWidth * 0.618);

    RelativeLayout.LayoutParams cover_lp = new RelativeLayout.LayoutParams(screenWidth, height);
    cover.setLayoutParams(cover_lp);

    if (lp == null) {
      // Height is the cover height plus the 30 dp strip, for example 667 + dpToPx(30).
      lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + DimenUtils.dpToPx(30));
    } else {
      lp.height = (height + DimenUtils.dpToPx(30));
    }
    headerView.setLayoutParams(lp);
    Glide.with(this).load(R.drawable.profile_bg)
            .into(cover);
    Glide.with(this)
            .load(ApiUrlBuilder.buildApiUrl(1, PmApp.currentUserId()))
            .apply(new RequestOptions()
                    .placeholder(R.drawable.default_portrait_user))
            .into(avatar);
    return headerView;
  }

  public final void showMorePopup(View moreView, int pos) {
    // The popup's content tag holds the row it is showing for, or -1 when none; the like action
    // reads it.
    this.position = pos;
    if (popupWindow == null) {
      final BubbleLayout popupLayout = (BubbleLayout) LayoutInflater.from(getActivity())
              .inflate(R.layout.moment_pop_like, null);
      popupLayout.setTag(pos);

      // index, near, above, measure width and height.
      popupWindow = BubblePopupHelper.create(getActivity(), popupLayout);
      // Passing 0 for both specs measures unspecified, at the layout's natural size, so popupWidth
      // and popupHeight are known before the first show.
      popupLayout.measure(0, 0);
      popupWidth = popupLayout.getMeasuredWidth();
      popupHeight = popupLayout.getMeasuredHeight();

      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          // index set -1
          AppUtils.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
              popupWindow.getContentView().setTag(-1);
            }
          }, 100L);
        }
      });

      popupLayout.findViewById(R.id.llComments).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // comment.
          emoticonsKeyBoard.setTag(null); // reset reply user
          popupWindow.dismiss();
          popupWindow.getContentView().setTag(-1);

          // show keyboard.
          emoticonsKeyBoard.showView();
          emoticonsKeyBoard.getEtChat().setHint("");
          AppUtils.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
              EmoticonsKeyboardUtils.openSoftKeyboard(emoticonsKeyBoard.getEtChat());
            }
          }, 50L);
        }
      });
      popupLayout.findViewById(R.id.llLikes).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // like.
          int currentItem = (Integer) popupWindow.getContentView().getTag();
          final Moment moment = adapter.getItem(recyclerAdapter.getRealPosition(currentItem));
          popupWindow.dismiss();
          popupWindow.getContentView().setTag(-1);
          if (moment != null) {
            MomentsManager.getInstance().likeMoment(moment);
          }
        }
      });
    } else {
      int currentSel = (Integer) popupWindow.getContentView().getTag();
      Timber.tag("MomentsListFragment")
              .d(String.format("show more view: pos(%d), position(%d)," +
                      " window show: %s", currentSel, pos, String.valueOf(popupWindow.isShowing())));
      // A second tap on the row already shown acts as a toggle: the tag is cleared and the popup
      // is not shown again.
      if (currentSel == pos) {
        popupWindow.getContentView().setTag(-1);
        return;
      }
    }

    // update like string.
    TextView likeTv = popupWindow.getContentView().findViewById(R.id.tvLike);
    Moment moment = adapter.getItem(recyclerAdapter.getRealPosition(pos));
    // The label switches between like and unlike based on whether the current user already likes
    // this moment.
    likeTv.setText(moment.isLikeByMe() ? R.string.like_unlike : R.string.like);
    popupWindow.getContentView().setTag(pos);
    // show like and comment.
    int[] location = new int[2];
    moreView.getLocationInWindow(location);
    popupWindow.setFocusable(true);
    // The x offset puts the popup's right edge 10 px left of the button's left edge. The y offset
    // centres it on the button: with a popup 40 px tall and a button 20 px tall, it is moved up 30
    // px from the button's bottom, so both centres line up.
    popupWindow.showAsDropDown(moreView,
            -(popupWidth + 10),
            -(popupHeight + moreView.getHeight()) / 2);
  }

  public final void loadData() {
    // load data
    Observable task;
    if (StringUtils.isEmpty(userId)) {
      // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed, so results
      // that arrive later do not reach its views.
      task = MomentsManager.getInstance().getMoments()
              .compose(bindUntilEvent(FragmentEvent.DESTROY));
    } else {
      task = MomentsManager.getInstance().getGroupMoments(userId)
              .compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    task.subscribe(new RxHttpSubscriber<List<Moment>>() {
      @Override
      public void onNext(List<Moment> momentBeans) {
        super.onNext(momentBeans);
        // First-page results always replace the whole list, whether they came from the first load
        // or a pull-to-refresh.
        showMoments(momentBeans, true);
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        // Ends the refresh animation on failure; success ends it inside showMoments.
        if (ptrFrameLayout.isRefreshing()) {
          ptrFrameLayout.refreshComplete();
        }
      }
    });
  }
}
