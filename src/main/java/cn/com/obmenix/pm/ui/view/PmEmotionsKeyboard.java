/*
 * Builds a chat input bar on an auto-height layout with a text box, an operate button that sends
 * text or switches between typing and voice recording, emoticon and plug panels held in a
 * FuncLayout, a quote strip and a secret mode with its own look. Click handlers change inputMode,
 * quoteMsg or the FuncLayout's open key. reset() then closes the soft keyboard, hides the panels
 * and calls refreshInputButtons() to redraw the buttons from that state. Soft keyboard callbacks
 * from the parent layout and the back key close or adjust the panels. Sending, secret mode and the
 * bottom actions are left to a PmKeyboardListener; many paths do nothing, or fall back to
 * defaults, while it is null.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.ui.PmFilter;
import cn.com.obmenix.pm.util.MessageUtils;

import java.util.ArrayList;

import sj.keyboard.CommonEmojiFilter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.AutoHeightLayout;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsFuncView;
import sj.keyboard.widget.EmoticonsIndicatorView;
import sj.keyboard.widget.EmoticonsToolBarView;
import sj.keyboard.widget.FuncLayout;

/**
 * 自定义表情键盘
 */

public class PmEmotionsKeyboard extends AutoHeightLayout implements EmoticonsFuncView.OnEmoticonsPageViewListener, EmoticonsToolBarView.OnToolBarItemClickListener,
        EmoticonsEditText.OnBackKeyClickListener, FuncLayout.OnFuncChangeListener {

    @BindView(R.id.chat_action_emoj)
    public ImageButton emojBt;
    @BindView(R.id.chat_action_secret)
    public ImageButton secretBt;
    @BindView(R.id.chat_action_exit_secret)
    public ImageButton exitSecretBt;

    @BindView(R.id.chat_edittext)
    public EmoticonsEditText etChat;
    @BindView(R.id.chat_action_more)
    public ImageButton plugBt;
    @BindView(R.id.chat_box_view)
    public ConstraintLayout chatBoxView;
    @BindView(R.id.operate_bt)
    public ImageButton operateBt;
    @BindView(R.id.chat_action_secret_pic)
    public ImageButton secretPicBt;
    @BindView(R.id.view_chat_quote_layout)
    public View quoteView;
    @BindView(R.id.chat_record_bt)
    public Button recordBt;

    @BindView(R.id.ly_kvml)
    public FuncLayout lyKvml;
    @BindView(R.id.chat_action_layout)
    public View inputLayout;
    @BindView(R.id.more_layout)
    public View moreLayout;
    @BindView(R.id.delete)
    public View deleteBt;
    @BindView(R.id.forward)
    public View forwardBt;
    @BindView(R.id.email)
    public View emailBt;

    @BindView(R.id.view_bottom_tip_tv)
    public TextView bottomTv;

    @BindView(R.id.view_chat_quote_tv)
    public TextView quoteTv;

    /**
     * Host callbacks; null until setPmKeyboardListener is called, and every use below checks for
     * that.
     */
    public PmKeyboardListener listener;
    /**
     * While non-null, text mode shows the quote strip; showSecretMode and quoteDelete clear it.
     */
    public Message quoteMsg;

    /**
     * Starts in text mode; btn_operate flips between the two values, and btn_plug and setQuoteMsg
     * force text mode. refreshInputButtons reads it to choose which row and backgrounds to draw.
     */
    public int inputMode = 100;
    private static final int MODE_INPUT = 100;
    private static final int MODE_VOICE = 101;

    public EmoticonsFuncView funcView;
    public EmoticonsIndicatorView indicatorView;
    public PmEmoticonsToolBarView toolBarView;

    public LayoutInflater inflater;

    /**
     * Binding must come first, because initView and initFuncView dereference the fields it fills.
     */
    public PmEmotionsKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ButterKnife.bind(this, inflater.inflate(2131493614, this));
        initView();
        initFuncView();
    }

    /**
     * Routes back presses seen by the edit text to onBackKeyClick and adds both emoticon filters
     * to the edit text, PmFilter first.
     */
    public final void initView() {
        etChat.setOnBackKeyClickListener(this);
        etChat.addEmoticonFilter(new PmFilter());
        etChat.addEmoticonFilter(new CommonEmojiFilter());
    }

    /**
     * Closing the panel area here also sets backKeyHandled, so the next back key that reaches
     * dispatchKeyEvent is consumed once instead of closing or leaving a second time.
     */
    @Override
    public void onBackKeyClick() {
        if (lyKvml.isShown()) {
            backKeyHandled = true;
            reset();
        }
    }

    /**
     * Every button is first redrawn to its idle look; then key 6 gives emojBt another image and
     * key 7 gives plugBt another background. Any other key, such as the Integer.MIN_VALUE passed
     * from OnSoftPop, keeps the idle look.
     */
    @Override
    public void onFuncChange(int key) {
        refreshInputButtons();
        switch (key) {
            case 6:
                emojBt.setImageResource(2131230940);
                break;
            case 7:
                plugBt.setBackgroundResource(2131230940);

                break;
        }
    }

    /**
     * When the keyboard pops while panel 7 is open, that panel is hidden first; other panels are
     * left to the FuncLayout. The redraw uses a key that matches no case, so neither button keeps
     * its marked look.
     */
    @Override
    public void OnSoftPop(int height) {

        if (lyKvml.getCurrentFuncKey() == 7) {
            lyKvml.hideAllFuncView();
        }
        super.OnSoftPop(height);
        lyKvml.setVisibility(true);
        onFuncChange(Integer.MIN_VALUE);
    }

    /**
     * If the FuncLayout held only the keyboard, everything returns to idle; otherwise a panel is
     * in its place and the buttons are redrawn for that panel's key.
     */
    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        if (lyKvml.isOnlyShowSoftKeyboard()) {
            reset();
        } else {
            onFuncChange(lyKvml.getCurrentFuncKey());
        }
    }

    /**
     * A second tap while panel 7 is open only closes it. Otherwise text mode is forced before
     * reset, so the redraw inside reset shows the text box. Panel 7 is then opened at 256 dp
     * converted to pixels, and the listener is told.
     */
    @OnClick(R.id.chat_action_more)
    public void btn_plug() {
        if (lyKvml.getCurrentFuncKey() == 7) {
            reset();
        } else {
            inputMode = MODE_INPUT;
            reset();
            toggleFuncView(7);
            setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), 256));
            if (listener != null)
                listener.onPlugClick();
        }
    }

    /**
     * The listener hears onSecretToggle(true, true) here, then showSecretMode reports
     * onSecretToggle(true, false) before restyling, so it receives two calls for one tap.
     */
    @OnClick(R.id.chat_action_secret)
    public void btn_snapchat() {
        if (listener == null)
            return;
        listener.onSecretToggle(true, true);
        showSecretMode();
    }

    /**
     * Mirrors btn_snapchat: onSecretToggle(false, true) here, then onSecretToggle(false, false)
     * from exitSecretMode.
     */
    @OnClick(R.id.chat_action_exit_secret)
    public void btn_exit_snapchat() {
        if (listener == null)
            return;
        listener.onSecretToggle(false, true);
        exitSecretMode();
    }

    @OnClick(R.id.chat_action_secret_pic)
    public void btn_secret_pic() {
        if (listener == null) return;
        listener.onSecretPicClick();
    }

    /**
     * Same toggle pattern as btn_plug with key 6, except inputMode is left unchanged and the
     * listener is not told.
     */
    @OnClick(R.id.chat_action_emoj)
    public void btn_emoticon() {

        if (lyKvml.getCurrentFuncKey() == 6) {
            reset();
        } else {
            reset();
            toggleFuncView(6);
            setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), 256));
        }
    }

    /**
     * One button with three outcomes chosen by inputMode and the text: text mode with text sends
     * it, text mode with no text switches to voice, and voice mode switches back to text. Example:
     * in text mode with an empty box, a listener whose canHandleEmptyOperate returns false makes
     * the first check return with nothing changed; with no listener the check is skipped and the
     * tap switches to voice.
     */
    @OnClick(R.id.operate_bt)
    public void btn_operate() {

        if (inputMode == MODE_INPUT && TextUtils.isEmpty(etChat.getText())
                && listener != null && !listener.canHandleEmptyOperate())
            return;

        // The box is not cleared here; the listener gets the control-stripped text from
        // getSendText.
        if (inputMode == MODE_INPUT && !TextUtils.isEmpty(etChat.getText())) {
            if (listener != null)
                listener.onSendText(getSendText());
        } else if (inputMode == MODE_INPUT && TextUtils.isEmpty(etChat.getText())) {
            // inputMode is set before reset, so the redraw inside reset already takes the voice
            // branch and leaves the visibility set just below untouched.
            inputMode = MODE_VOICE;
            reset();
            etChat.setVisibility(GONE);
            quoteView.setVisibility(GONE);
            recordBt.setVisibility(VISIBLE);

            // without a listener the default voice background is used
            operateBt.setBackgroundResource(listener != null ?
                    (listener.isSecretMode() ? 2131230947 : 2131230941) : 2131230941);

            recordBt.setBackgroundResource((listener != null && listener.isSecretMode()) ?
                    2131233542 : 2131231040);

        } else if (inputMode == MODE_VOICE) {
            // reset is not called on this path, so an open panel is not closed; the quote strip
            // returns only if a quote is still held.
            inputMode = MODE_INPUT;
            etChat.setVisibility(VISIBLE);
            if (quoteMsg != null) {
                quoteView.setVisibility(VISIBLE);
            } else {
                quoteView.setVisibility(GONE);
            }
            recordBt.setVisibility(GONE);
            operateBt.setBackgroundResource(
                    (listener != null && listener.isSecretMode()) ?
                            2131230949 : 2131230965);
        }
    }


    @OnClick(R.id.delete)
    public void btnDelte() {
        if (listener != null) listener.onDeleteClick();
    }

    @OnClick(R.id.email)
    public void btnEmail() {
        if (listener != null) listener.onEmailClick();
    }

    @OnClick(R.id.forward)
    public void btnForward() {
        if (listener != null) listener.onForwardClick();
    }

    public Message getQuoteMsg() {
        return quoteMsg;
    }

    /**
     * A quote forces text mode, closes the panels, shows the quote summary and leaves secret mode,
     * and showSecretMode likewise drops the quote. Passing null hides the strip but leaves
     * quoteTv's old text in place.
     */
    public void setQuoteMsg(Message quoteMsg) {
        this.quoteMsg = quoteMsg;
        if (quoteMsg != null) {
            inputMode = MODE_INPUT;
            reset();
            quoteTv.setText(MessageUtils.describeMessage(quoteMsg, true));
            quoteView.setVisibility(VISIBLE);
            exitSecretMode();

        } else {
            quoteView.setVisibility(GONE);
        }

    }

    public final int funcViewHeight = 256;

    /**
     * Height is in pixels; callers convert with dip2px first. The cast requires the FuncLayout's
     * layout params to be LinearLayout.LayoutParams, or a ClassCastException is thrown.
     */
    public void setFuncViewHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyKvml.getLayoutParams();
        params.height = height;
        lyKvml.setLayoutParams(params);
    }

    public Button getRecordBt() {
        return recordBt;
    }

    public View inflateFunc() {
        // Inflated without a parent so that addFuncView can attach it to the FuncLayout.
        return inflater.inflate(2131493609, null);
    }

    /**
     * Registers the emoticon panel under key 6, the key that btn_emoticon toggles and onFuncChange
     * checks. The pager and indicator are looked up from this view after the panel is added, and
     * the toolbar from inside the panel view. This view then listens to page, toolbar and
     * FuncLayout changes.
     */
    public void initEmoticonFuncView() {
        View v = inflateFunc();
        lyKvml.addFuncView(6, v);
        funcView = (EmoticonsFuncView) findViewById(R.id.view_epv);
        indicatorView = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);
        toolBarView = (PmEmoticonsToolBarView) v.findViewById(R.id.view_etv);
        funcView.setOnIndicatorListener(this);
        toolBarView.setOnToolBarItemClickListener(this);
        lyKvml.setOnFuncChangeListener(this);
    }

    /**
     * One-shot flag set by onBackKeyClick and cleared by the next back key in dispatchKeyEvent.
     */
    public boolean backKeyHandled = false;

    /**
     * Back key order: a back already handled by the edit text is consumed once; otherwise an open
     * FuncLayout is reset and the event consumed. Only when neither applies does the back key
     * reach the parent, and every other key always does.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (backKeyHandled) {
                    backKeyHandled = false;
                    return true;
                }
                if (lyKvml.isShown()) {
                    reset();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public final void initFuncView() {
        initEmoticonFuncView();
        initEditView();
    }

    public final void initEditView() {
        // Returning false lets the edit text still handle the touch itself; the listener only
        // turns focusability back on when the text box is not focused.
        etChat.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!etChat.isFocused()) {
                    etChat.setFocusable(true);
                    etChat.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        etChat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // After each edit, the operate background follows the text: one image when there is
            // text, otherwise the empty text-mode image for secret or normal mode.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    operateBt.setBackgroundResource(2131230951);
                } else {
                    int id = (listener != null && listener.isSecretMode()) ?
                            2131230949 : 2131230965;
                    operateBt.setBackgroundResource(id);

                }
            }
        });
    }

    /**
     * Keeps the toolbar selection in step with the page set the pager moved to.
     */
    @Override
    public void emoticonSetChanged(PageSetEntity pageSetEntity) {
        toolBarView.setToolBtnSelect(pageSetEntity.getUuid());
    }

    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        indicatorView.playTo(position, pageSetEntity);
    }

    @Override
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        indicatorView.playBy(oldPosition, newPosition, pageSetEntity);
    }

    /**
     * Toolbar taps move the pager, which reports back through emoticonSetChanged.
     */
    @Override
    public void onToolBarItemClick(PageSetEntity pageSetEntity) {
        funcView.setCurrentPageSet(pageSetEntity);
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    /**
     * The common return to idle, used before or after most state changes. Because the redraw reads
     * inputMode, quoteMsg, the text and the listener's secret state, it reflects a change only if
     * that change is made before the call.
     */
    public void reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        lyKvml.hideAllFuncView();
        refreshInputButtons();
    }

    public EmoticonsFuncView getEmoticonsFuncView() {
        return funcView;
    }

    public EmoticonsIndicatorView getEmoticonsIndicatorView() {
        return indicatorView;
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return toolBarView;
    }

    public String getSendText() {
        String s = etChat.getText().toString().replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
        return s;
    }

    public View getInputLayout() {
        return inputLayout;
    }

    /**
     * Without a listener this returns before any change. Otherwise it shows the plug and emoticon
     * buttons, shows the secret button only when isSecretAvailable is true, hides both secret-mode
     * buttons and picks the operate background for voice mode or for empty versus non-empty text.
     */
    public final void exitSecretMode() {
        if (listener == null) return;
        listener.onSecretToggle(false, false);
        plugBt.setVisibility(VISIBLE);
        emojBt.setVisibility(VISIBLE);
        secretBt.setVisibility(listener.isSecretAvailable() ? VISIBLE : GONE);
        exitSecretBt.setVisibility(GONE);
        secretPicBt.setVisibility(GONE);

        chatBoxView.setBackgroundResource(2131231040);

        if (inputMode == MODE_VOICE) {
            operateBt.setBackgroundResource(2131230941);
        } else {
            operateBt.setBackgroundResource(TextUtils.isEmpty(etChat.getText()) ?
                    2131230965 : 2131230951);
        }


        recordBt.setBackgroundResource(2131231040);
    }

    /**
     * Drops any quote, reports the toggle with user false and resets. If the listener has recorded
     * the toggle by then, the redraw inside reset already picks the secret backgrounds. The plug,
     * emoticon and secret buttons are then hidden and the exit and secret-picture buttons shown.
     */
    public final void showSecretMode() {
        if (listener == null) return;

        quoteMsg = null;
        quoteView.setVisibility(GONE);
        listener.onSecretToggle(true, false);

        reset();
        plugBt.setVisibility(GONE);
        emojBt.setVisibility(GONE);
        secretBt.setVisibility(GONE);
        exitSecretBt.setVisibility(VISIBLE);
        secretPicBt.setVisibility(VISIBLE);

        chatBoxView.setBackgroundResource(2131233542);

        recordBt.setBackgroundResource(2131233542);

        if (inputMode == MODE_VOICE) {
            operateBt.setBackgroundResource(2131230947);
        } else {
            operateBt.setBackgroundResource(TextUtils.isEmpty(etChat.getText()) ?
                    2131230949 : 2131230951);
        }
    }


    public void toggleFuncView(int key) {
        // Passes whether the soft keyboard is currently up, together with the edit text, so the
        // FuncLayout can handle the key against the keyboard.
        lyKvml.toggleFuncView(key, isSoftKeyboardPop(), etChat);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener l) {
        lyKvml.addOnKeyBoardListener(l);
    }


    public void addFuncView(int key, View v) {
        lyKvml.addFuncView(key, v);
    }

    /**
     * Adds one toolbar item per page set before handing the adapter to the pager; a null adapter
     * or list adds no items but is still passed on.
     */
    public void setAdapter(PageSetAdapter pageSetAdapter) {
        if (pageSetAdapter != null) {
            ArrayList<PageSetEntity> pageSetEntities = pageSetAdapter.getPageSetEntityList();
            if (pageSetEntities != null) {
                for (PageSetEntity pageSetEntity : pageSetEntities) {
                    toolBarView.addToolItemView(pageSetEntity);
                }
            }
        }
        funcView.setAdapter(pageSetAdapter);
    }

    /**
     * Redraws the emoticon and plug buttons to their idle look. In text mode it also restores the
     * text box, shows the quote strip only while quoteMsg is set, hides the record button and
     * picks the operate background from the text and secret state. In voice mode only the operate
     * background changes, so the visibility set by btn_operate stays.
     */
    public final void refreshInputButtons() {

        //refresh emoji
        emojBt.setImageResource(2131230935);

        //refresh opt
        if (inputMode == MODE_INPUT) {
            etChat.setVisibility(VISIBLE);
            if (quoteMsg != null) {
                quoteView.setVisibility(VISIBLE);
            } else {
                quoteView.setVisibility(GONE);
            }
            recordBt.setVisibility(GONE);

            int id;
            if (TextUtils.isEmpty(etChat.getText())) {
                id = (listener != null && listener.isSecretMode()) ?
                        2131230949 : 2131230965;
            } else {
                id = 2131230951;
            }
            operateBt.setBackgroundResource(id);
        } else {
            int id = (listener != null && listener.isSecretMode()) ?
                    2131230947 : 2131230941;
            operateBt.setBackgroundResource(id);

        }


        //refresh plug
        plugBt.setBackgroundResource(2131230937);


    }

    /**
     * The cursor moves to the end only for non-empty text; null or empty text skips setSelection.
     */
    public void setText(String text) {
        etChat.setText(text);
        if (!TextUtils.isEmpty(text))
            etChat.setSelection(text.length());
    }

    public void setPmKeyboardListener(PmKeyboardListener pmKeyboardListener) {
        this.listener = pmKeyboardListener;
    }


    /**
     * Shows either the input row or the bottom tip in its place; in both cases the more panel and
     * the FuncLayout are hidden and reset runs.
     */
    public void setInputPanelVisible(boolean show) {

        if (show) {
            moreLayout.setVisibility(GONE);
            inputLayout.setVisibility(VISIBLE);
            lyKvml.setVisibility(GONE);
            reset();
            bottomTv.setVisibility(GONE);
        } else {
            moreLayout.setVisibility(GONE);
            inputLayout.setVisibility(GONE);
            lyKvml.setVisibility(GONE);
            reset();
            bottomTv.setVisibility(VISIBLE);
        }
    }

    public void setActionsEnabled(boolean enabled) {
        deleteBt.setEnabled(enabled);
        forwardBt.setEnabled(enabled);
        emailBt.setEnabled(enabled);
    }

    /**
     * Swaps the input row and the more panel; reset closes the keyboard and panels either way.
     */
    public void setMorePanelVisible(boolean visible) {

        if (visible) {
            moreLayout.setVisibility(VISIBLE);
            inputLayout.setVisibility(GONE);
            reset();
        } else {
            moreLayout.setVisibility(GONE);
            inputLayout.setVisibility(VISIBLE);
            reset();
        }
    }

    /**
     * Brings the bar in line with the listener. A locked or unavailable secret mode forces the
     * normal look with the secret button hidden. When available, the bar shows secret mode if it
     * is already active, otherwise the normal look with the secret button visible. Nothing changes
     * without a listener.
     */
    public void updateSecretState() {
        if (listener == null) return;

        if (listener.isSecretLocked()) {
            exitSecretMode();
            // Set after exitSecretMode, because that method shows the button whenever
            // isSecretAvailable is true.
            secretBt.setVisibility(GONE);
        } else if (listener.isSecretAvailable()) {
            if (listener.isSecretMode()) {
                showSecretMode();
            } else {
                secretBt.setVisibility(VISIBLE);
                exitSecretMode();
            }
        } else {
            exitSecretMode();
            secretBt.setVisibility(GONE);
        }
    }

    public void setBottomTipText(String s) {
        bottomTv.setText(s);
    }

    /**
     * Clears the quote without touching inputMode or the panels.
     */
    @OnClick(R.id.view_chat_quote_delete)
    public void quoteDelete() {
        quoteMsg = null;
        quoteView.setVisibility(GONE);
        quoteTv.setText("");
    }

    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        // New soft keyboard heights are passed on to the FuncLayout.
        lyKvml.updateHeight(height);
    }

    /**
     * The three secret queries decide which buttons and backgrounds are drawn. onSecretToggle's
     * second argument is true only from the two secret buttons' click handlers and false from
     * showSecretMode and exitSecretMode.
     */
    public interface PmKeyboardListener {
        boolean isSecretLocked();

        boolean isSecretAvailable();

        boolean isSecretMode();

        void onSecretToggle(boolean toSecret, boolean user);

        void onPlugClick();

        void onSecretPicClick();

        void onSendText(String text);

        void onDeleteClick();

        void onEmailClick();

        void onForwardClick();

        boolean canHandleEmptyOperate();
    }
}
