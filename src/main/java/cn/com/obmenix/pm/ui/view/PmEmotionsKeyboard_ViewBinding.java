/*
 * Connects PmEmotionsKeyboard's fields and click handlers to views found under a source view, and
 * undoes this in unbind; ButterKnife.bind locates such a class by the target's class name plus
 * _ViewBinding. The constructor looks up each id as a required view, casts it where the field has
 * a specific type and stores it on the target. For clickable views it also keeps its own reference
 * and attaches a DebouncingOnClickListener that calls the matching handler. unbind may run once:
 * it nulls the target's fields and detaches every listener, and a second call throws
 * IllegalStateException.
 */
package cn.com.obmenix.pm.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public class PmEmotionsKeyboard_ViewBinding implements Unbinder {
  public PmEmotionsKeyboard target;

  /**
   * These references exist only for views with click handlers, so unbind can detach their
   * listeners after the target's fields are nulled.
   */
  public View plugView;

  public View secretView;

  public View exitSecretView;

  public View secretPicView;

  public View emojView;

  public View operateView;

  public View deleteView;

  public View forwardView;

  public View emailView;

  public View quoteDeleteView;

  /**
   * Each required lookup throws with the quoted field or method description when the id is missing
   * or the view has the wrong type, so the layout and the class must agree.
   */
  public PmEmotionsKeyboard_ViewBinding(final PmEmotionsKeyboard target, View source) {
    this.target = target;

    View view;
    target.etChat = Utils.findRequiredViewAsType(source, R.id.chat_edittext, "field 'etChat'", EmoticonsEditText.class);
    view = Utils.findRequiredView(source, R.id.chat_action_more, "field 'plugBt' and method 'btn_plug'");
    target.plugBt = Utils.castView(view, R.id.chat_action_more, "field 'plugBt'", ImageButton.class);
    plugView = view;
    // The debouncing listener lets one click through and drops any click that arrives, on any such
    // listener, before the re-enable it posts has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_plug();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_action_secret, "field 'secretBt' and method 'btn_snapchat'");
    target.secretBt = Utils.castView(view, R.id.chat_action_secret, "field 'secretBt'", ImageButton.class);
    secretView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_snapchat();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_action_exit_secret, "field 'exitSecretBt' and method 'btn_exit_snapchat'");
    target.exitSecretBt = Utils.castView(view, R.id.chat_action_exit_secret, "field 'exitSecretBt'", ImageButton.class);
    exitSecretView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_exit_snapchat();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_action_secret_pic, "field 'secretPicBt' and method 'btn_secret_pic'");
    target.secretPicBt = Utils.castView(view, R.id.chat_action_secret_pic, "field 'secretPicBt'", ImageButton.class);
    secretPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_secret_pic();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_action_emoj, "field 'emojBt' and method 'btn_emoticon'");
    target.emojBt = Utils.castView(view, R.id.chat_action_emoj, "field 'emojBt'", ImageButton.class);
    emojView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_emoticon();
      }
    });
    view = Utils.findRequiredView(source, R.id.operate_bt, "field 'operateBt' and method 'btn_operate'");
    target.operateBt = Utils.castView(view, R.id.operate_bt, "field 'operateBt'", ImageButton.class);
    operateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_operate();
      }
    });
    target.chatBoxView = Utils.findRequiredViewAsType(source, R.id.chat_box_view, "field 'chatBoxView'", ConstraintLayout.class);
    // Bound as a plain View, since only its visibility is changed.
    target.quoteView = Utils.findRequiredView(source, R.id.view_chat_quote_layout, "field 'quoteView'");
    target.recordBt = Utils.findRequiredViewAsType(source, R.id.chat_record_bt, "field 'recordBt'", Button.class);
    target.lyKvml = Utils.findRequiredViewAsType(source, R.id.ly_kvml, "field 'lyKvml'", FuncLayout.class);
    target.inputLayout = Utils.findRequiredView(source, R.id.chat_action_layout, "field 'inputLayout'");
    target.moreLayout = Utils.findRequiredView(source, R.id.more_layout, "field 'moreLayout'");
    // The delete, forward and email views are plain Views, so no cast is needed; setActionsEnabled
    // only toggles their enabled state.
    view = Utils.findRequiredView(source, R.id.delete, "field 'deleteBt' and method 'btnDelte'");
    target.deleteBt = view;
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDelte();
      }
    });
    view = Utils.findRequiredView(source, R.id.forward, "field 'forwardBt' and method 'btnForward'");
    target.forwardBt = view;
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnForward();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'emailBt' and method 'btnEmail'");
    target.emailBt = view;
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnEmail();
      }
    });
    target.bottomTv = Utils.findRequiredViewAsType(source, R.id.view_bottom_tip_tv, "field 'bottomTv'", TextView.class);
    target.quoteTv = Utils.findRequiredViewAsType(source, R.id.view_chat_quote_tv, "field 'quoteTv'", TextView.class);
    // The quote delete view has a handler but no field, so quoteDeleteView is its only reference.
    view = Utils.findRequiredView(source, R.id.view_chat_quote_delete, "method 'quoteDelete'");
    quoteDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quoteDelete();
      }
    });
  }

  @Override
  public void unbind() {
    PmEmotionsKeyboard target = this.target;
    // Clearing target first makes any later call fail here instead of touching nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etChat = null;
    target.plugBt = null;
    target.secretBt = null;
    target.exitSecretBt = null;
    target.secretPicBt = null;
    target.emojBt = null;
    target.operateBt = null;
    target.chatBoxView = null;
    target.quoteView = null;
    target.recordBt = null;
    target.lyKvml = null;
    target.inputLayout = null;
    target.moreLayout = null;
    target.deleteBt = null;
    target.forwardBt = null;
    target.emailBt = null;
    target.bottomTv = null;
    target.quoteTv = null;

    // Listeners are removed through the kept references, because the target's fields are already
    // null at this point.
    plugView.setOnClickListener(null);
    plugView = null;
    secretView.setOnClickListener(null);
    secretView = null;
    exitSecretView.setOnClickListener(null);
    exitSecretView = null;
    secretPicView.setOnClickListener(null);
    secretPicView = null;
    emojView.setOnClickListener(null);
    emojView = null;
    operateView.setOnClickListener(null);
    operateView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    forwardView.setOnClickListener(null);
    forwardView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    quoteDeleteView.setOnClickListener(null);
    quoteDeleteView = null;
  }
}
