package cn.com.obmenix.pm.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * Binds PmEmotionsKeyboard's fields and click methods from the inflated layout. target is filled
 * in place.
 */
public class PmEmotionsKeyboard_ViewBinding implements Unbinder {
  public PmEmotionsKeyboard target;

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

  public PmEmotionsKeyboard_ViewBinding(final PmEmotionsKeyboard target, View source) {
    this.target = target;

    View view;
    // Each view that has a click method is also kept in one of the *View fields next to the target
    // field.
    target.etChat = Utils.c(source, 2131296600, "field 'etChat'", EmoticonsEditText.class);
    view = Utils.b(source, 2131296585, "field 'plugBt' and method 'btn_plug'");
    target.plugBt = Utils.a(view, 2131296585, "field 'plugBt'", ImageButton.class);
    plugView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run again, so a
    // fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_plug();
      }
    });
    view = Utils.b(source, 2131296586, "field 'secretBt' and method 'btn_snapchat'");
    target.secretBt = Utils.a(view, 2131296586, "field 'secretBt'", ImageButton.class);
    secretView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_snapchat();
      }
    });
    view = Utils.b(source, 2131296583, "field 'exitSecretBt' and method 'btn_exit_snapchat'");
    target.exitSecretBt = Utils.a(view, 2131296583, "field 'exitSecretBt'", ImageButton.class);
    exitSecretView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_exit_snapchat();
      }
    });
    view = Utils.b(source, 2131296587, "field 'secretPicBt' and method 'btn_secret_pic'");
    target.secretPicBt = Utils.a(view, 2131296587, "field 'secretPicBt'", ImageButton.class);
    secretPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_secret_pic();
      }
    });
    view = Utils.b(source, 2131296582, "field 'emojBt' and method 'btn_emoticon'");
    target.emojBt = Utils.a(view, 2131296582, "field 'emojBt'", ImageButton.class);
    emojView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_emoticon();
      }
    });
    view = Utils.b(source, 2131297608, "field 'operateBt' and method 'btn_operate'");
    target.operateBt = Utils.a(view, 2131297608, "field 'operateBt'", ImageButton.class);
    operateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_operate();
      }
    });
    target.chatBoxView = Utils.c(source, 2131296588, "field 'chatBoxView'", ConstraintLayout.class);
    target.quoteView = Utils.b(source, 2131298313, "field 'quoteView'");
    target.recordBt = Utils.c(source, 2131296628, "field 'recordBt'", Button.class);
    target.lyKvml = Utils.c(source, 2131297357, "field 'lyKvml'", FuncLayout.class);
    target.inputLayout = Utils.b(source, 2131296584, "field 'inputLayout'");
    target.moreLayout = Utils.b(source, 2131297492, "field 'moreLayout'");
    view = Utils.b(source, 2131296785, "field 'deleteBt' and method 'btnDelte'");
    // Fields typed as View take the found view without a cast.
    target.deleteBt = view;
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDelte();
      }
    });
    view = Utils.b(source, 2131296971, "field 'forwardBt' and method 'btnForward'");
    target.forwardBt = view;
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnForward();
      }
    });
    view = Utils.b(source, 2131296857, "field 'emailBt' and method 'btnEmail'");
    target.emailBt = view;
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnEmail();
      }
    });
    target.bottomTv = Utils.c(source, 2131298303, "field 'bottomTv'", TextView.class);
    target.quoteTv = Utils.c(source, 2131298314, "field 'quoteTv'", TextView.class);
    // The quote close button is bound only to quoteDelete. No target field holds it; only
    // quoteDeleteView does.
    view = Utils.b(source, 2131298312, "method 'quoteDelete'");
    quoteDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quoteDelete();
      }
    });
  }
}
