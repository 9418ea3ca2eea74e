/*
 * Shows a list of conversations in a RecyclerView and lets the user select several of them for one
 * bulk action. LTConversationPresenter delivers data through the view callbacks setData and
 * showEmpty2, which feed ConversationAdapter; taps and long presses on rows go back to the
 * presenter. The adapter holds the selection state, and multipleChoiceActionsHolder shows the
 * action bar while a selection is active. The action button or the back key hides that bar again.
 * onViewCreated must create the adapter before it calls loadData, because the data callbacks use
 * the adapter without a null check.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.databinding.LayoutMultipleChoiceActionsBinding;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.ui.adapter.ConversationAdapter;
import cn.com.obmenix.pm.ui.mvpview.LTConversationView;
import cn.com.obmenix.pm.ui.presenter.LTConversationPresenter;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.Collections;
import java.util.List;

/**
 * 会话列表
 */
public class MiLiaoConversationFragment extends BaseLceFragment<List<Conversation>, LTConversationView, LTConversationPresenter> implements LTConversationView {
    /**
     * Wraps conversationAdapter and is the adapter actually set on mRecyclerView, so its click
     * overrides receive the row taps.
     */
    public RecyclerAdapterWithHF recyclerAdapter;
    /**
     * Created in onViewCreated; setData, showEmpty2, the selection methods and the back callback
     * all dereference it, so none of them may run before the view exists.
     */
    public ConversationAdapter conversationAdapter;
    public SimpleItemDecoration itemDecoration;
    /**
     * These three views are filled by MiLiaoConversationFragment_ViewBinding, which requires each
     * id to exist in listview_with_empty_view with the declared type.
     */
    @BindView(R.id.recycler)
    public RecyclerView mRecyclerView;
    @BindView(R.id.conversations_no_results)
    public TextView emptyView;
    @BindView(R.id.multiple_choice_actions_holder)
    public ViewGroup multipleChoiceActionsHolder;

    @Override
    public LTConversationPresenter createPresenter() {
        return new LTConversationPresenter(getContext(), true);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.listview_with_empty_view;
    }

    @Override
    public void notifyDataChanged() {
        // Null until onViewCreated runs, so a presenter callback that arrives earlier is ignored
        // instead of crashing.
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(List<Conversation> data) {
        // The base call runs first, then the empty view is hidden and the list goes to the
        // adapter, so whichever of setData and showEmpty2 runs last decides what is on screen.
        super.setData(data);
        emptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        conversationAdapter.submitList(data, null);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty2() {
        // The recycler stays visible next to the empty label, but submitting an empty list clears
        // any rows left over from an earlier setData.
        emptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        conversationAdapter.submitList(Collections.emptyList(), null);
    }

    @Override
    public void selectConversation(Conversation conversation) {
        // The action bar is shown on every call, but its contents are inflated only the first
        // time, while the holder has no children, so repeated selections do not stack duplicate
        // button rows.
        conversationAdapter.selectConversation(conversation);
        multipleChoiceActionsHolder.setVisibility(View.VISIBLE);
        if (multipleChoiceActionsHolder.getChildCount() <= 0) {
            LayoutMultipleChoiceActionsBinding actionsBinding = LayoutMultipleChoiceActionsBinding.inflate(getLayoutInflater());
            actionsBinding.firstButton.setOnClickListener(v -> onActionsClick(v));
            multipleChoiceActionsHolder.addView(actionsBinding.getRoot());
        }
    }

    private void onActionsClick(View view) {
        // Selected items are read before clearSelection, since clearing first would hand the
        // presenter an empty selection.
        presenter.handleSelectedConversations(conversationAdapter.getSelectedItems());
        conversationAdapter.clearSelection();
        multipleChoiceActionsHolder.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // Puts no rows on screen itself; rows appear only through setData or showEmpty2.
        showLoading();
        presenter.clearConversations();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed; while registered it takes every back press. Back first
        // leaves selection mode, and only a press with nothing selected finishes the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (conversationAdapter.isSelecting()) {
                    conversationAdapter.clearSelection();
                    multipleChoiceActionsHolder.setVisibility(View.GONE);
                } else {
                    requireActivity().finish();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        conversationAdapter = new ConversationAdapter();

        // Both overrides call super first, then route the tapped conversation to the presenter: a
        // tap opens it, and a long press asks for its menu.
        recyclerAdapter = new RecyclerAdapterWithHF(conversationAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);

                presenter.openConversation(conversationAdapter.getConversation(position));
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemLongClick(vh, position);

                presenter.showConversationMenu(conversationAdapter.getConversation(position));
            }
        };
        mRecyclerView.setAdapter(recyclerAdapter);

        // 关闭条目变更动画
        if (mRecyclerView.getItemAnimator() != null && mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            // With change duration 0 and change animations off, a changed row is redrawn in place
            // instead of cross-fading old and new holders; the instanceof check limits this to
            // animators that support the switch.
            mRecyclerView.getItemAnimator().setChangeDuration(0);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // 0.2dp and 70dp are converted to pixels by DimenUtils before they reach the decoration,
        // so the divider looks the same at every screen density.
        itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.window_background));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(70f));
        itemDecoration.setVerticalPaddingOnlyLeft(true);
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(false);
        itemDecoration.setVerticalHeaderPadding(false);
        itemDecoration.setFooterCount(0);
        mRecyclerView.addItemDecoration(itemDecoration);

        // loadData runs only after the adapter exists, since the data callbacks use it without a
        // null check; the presence update for the current user follows.
        loadData();
        presenter.onPresenceChange(PmApp.currentUserId());
    }
}
