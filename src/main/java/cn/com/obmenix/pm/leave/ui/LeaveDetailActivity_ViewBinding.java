/*
 * Binds the leave-detail screen's list, action areas and buttons into the activity and sends
 * button clicks to its undo, resale, agree, disagree and transfer handlers. The parent binding
 * runs first and binds the views it handles, then this class looks up its own by id. A missing
 * required view makes the lookup fail. Each clickable view is kept in a field of its own beside
 * the anonymous debounced listener set on it.
 */
package cn.com.obmenix.pm.leave.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.syrorix.pms.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class LeaveDetailActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  /**
   * Same activity the parent binding received, kept here with the subclass type.
   */
  public LeaveDetailActivity target;

  public View undoBtView;

  public View salesBtView;

  public View agreeView;

  public View disagreeView;

  public View transferView;

  public LeaveDetailActivity_ViewBinding(final LeaveDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    target.actionLayout = Utils.findRequiredView(source, R.id.action_layout, "field 'actionLayout'");
    view = Utils.findRequiredView(source, R.id.leave_detail_btn_undo, "field 'undoBt' and method 'undoLeave'");
    target.undoBt = Utils.castView(view, R.id.leave_detail_btn_undo, "field 'undoBt'", FancyButton.class);
    undoBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.undoLeave();
      }
    });
    // The resale button's field is salesBt, while its handler is rollBackLeave.
    view = Utils.findRequiredView(source, R.id.leave_detail_btn_resale, "field 'salesBt' and method 'rollBackLeave'");
    target.salesBt = Utils.castView(view, R.id.leave_detail_btn_resale, "field 'salesBt'", FancyButton.class);
    salesBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rollBackLeave();
      }
    });
    target.approvalLayout = Utils.findRequiredView(source, R.id.action_layout2, "field 'approvalLayout'");
    // Agree, disagree and transfer are bound only as click targets, with no activity field.
    view = Utils.findRequiredView(source, R.id.leave_detail_btn_agree, "method 'agreeLeave'");
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.agreeLeave();
      }
    });
    view = Utils.findRequiredView(source, R.id.leave_detail_btn_disagree, "method 'disAgreeLeave'");
    disagreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.disAgreeLeave();
      }
    });
    view = Utils.findRequiredView(source, R.id.leave_detail_btn_transfer, "method 'transferLeave'");
    transferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.transferLeave();
      }
    });
  }
}
