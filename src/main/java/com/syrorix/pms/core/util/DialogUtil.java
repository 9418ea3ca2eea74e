/*
 * Builds and shows an AlertDialog from one inflated layout with an optional title and icon,
 * message, text field and up to three buttons. create(context) inflates the view and wires the
 * buttons; the chained setters only record texts and listeners, and show() applies them. show()
 * hides an empty title or message, counts the non-empty button texts, then sets button visibility,
 * rounded backgrounds and dividers before creating and showing the dialog. A button click closes
 * the keyboard, runs that button's listener if one is set, then dismisses. Builder options such as
 * setCancelable must be set before show(), because show() creates the dialog from the builder.
 */
package com.syrorix.pms.core.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrorix.pms.R;
import com.syrorix.util.KeyBoardUtils;

public class DialogUtil {
    private DialogUtil(){}
    /**
     * Inflates the layout with no parent and looks up every child by id, so the layout must
     * contain all the ids used here.
     */
    private DialogUtil(final Context context){
        builder = new AlertDialog.Builder(context,R.style.PmsDialogTheme);
        view = LayoutInflater.from(context).inflate(R.layout.pms_dialog_layout,null);
        constraintLayout = view.findViewById(R.id.constraintLayout);
        linearLayout = view.findViewById(R.id.linearLayout);
        titleTv = view.findViewById(R.id.textView1);
        contentTv = view.findViewById(R.id.textView2);
        editText = view.findViewById(R.id.editText);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        button1 = view.findViewById(R.id.button1);
        button2 = view.findViewById(R.id.button2);
        button3 = view.findViewById(R.id.button3);
        // The click order is: hide the keyboard, run the listener, dismiss. The dialog field is
        // assigned in show(), which is the only way the buttons can be on screen.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs even when the text field was never shown.
                KeyBoardUtils.closeKeyboard(context,editText);
                if (onClickListener1 != null){
                    onClickListener1.onClick();
                }
                dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeyboard(context,editText);
                if (onClickListener2 != null){
                    onClickListener2.onClick();
                }
                dialog.dismiss();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeyboard(context,editText);
                if (onClickListener3 != null){
                    onClickListener3.onClick();
                }
                dialog.dismiss();
            }
        });

    }
    private CharSequence title;
    private CharSequence message;
    private CharSequence buttonText1;
    private CharSequence buttonText2;
    private CharSequence buttonText3;
    private OnClickListener onClickListener1;
    private OnClickListener onClickListener2;
    private OnClickListener onClickListener3;
    /**
     * Icon resource for the left of the title; 0 means no icon.
     */
    private int drawableLeftResId;

    /**
     * A null or empty text also clears the listener. For example, setButton1("", l) stores no
     * listener, and show() treats button1 as absent.
     */
    public DialogUtil setButton1(CharSequence text, OnClickListener onClickListener){
        this.buttonText1 = text;
        if (!TextUtils.isEmpty(text)){
            this.onClickListener1 = onClickListener;
        }else {
            this.onClickListener1 = null;
        }
        return this;
    }
    public DialogUtil setButton2(CharSequence text, OnClickListener onClickListener){
        this.buttonText2 = text;
        if (!TextUtils.isEmpty(text)){
            this.onClickListener2 = onClickListener;
        }else {
            this.onClickListener2 = null;
        }
        return this;
    }
    public DialogUtil setButton3(CharSequence text, OnClickListener onClickListener){
        this.buttonText3 = text;
        if (!TextUtils.isEmpty(text)){
            this.onClickListener3 = onClickListener;
        }else {
            this.onClickListener3 = null;
        }
        return this;
    }
    /**
     * Only the text changes; the message gravity stays as the layout or an earlier call set it.
     */
    public DialogUtil setMessage(CharSequence message){
        this.message = message;
        return this;
    }

    /**
     * Gravity is applied to the view at once, while the text waits until show().
     */
    public DialogUtil setMessage(CharSequence message,int gravity){
        contentTv.setGravity(gravity);
        this.message = message;
        return this;
    }

    /**
     * Resets the icon to 0, so a title set earlier with a type loses its icon.
     */
    public DialogUtil setTitle(CharSequence title){
        drawableLeftResId = 0;
        this.title = title;
        return this;
    }

    public enum DialogTitleType{
        SUCCESS,INFO,WARNING,ERROR
    }

    /**
     * Maps each title type to its circle icon. A null titleType makes the switch throw
     * NullPointerException.
     */
    public DialogUtil setTitle(CharSequence title,DialogTitleType titleType){
        switch (titleType) {
            case INFO:
                drawableLeftResId = R.drawable.pms_util_ic_info_circle;
                break;
            case ERROR:
                drawableLeftResId = R.drawable.pms_util_ic_error_circle;
                break;
            case SUCCESS:
                drawableLeftResId = R.drawable.pms_util_ic_success_circle;
                break;
            case WARNING:
                drawableLeftResId = R.drawable.pms_util_ic_warnning_circle;
                break;
            default:
                drawableLeftResId = 0;
        }
        this.title = title;
        return this;
    }

    public void show(){
        // The icon is applied only when the title is visible, so an icon without a title never
        // shows.
        if (TextUtils.isEmpty(title)){
            titleTv.setVisibility(View.GONE);
        }else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
            // Places the icon on the left only; a resource id of 0 leaves the left side empty.
            titleTv.setCompoundDrawablesWithIntrinsicBounds(drawableLeftResId,0,0,0);
        }
        if (TextUtils.isEmpty(message)){
            contentTv.setVisibility(View.GONE);
        }else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(message);
        }
        // Layout depends only on how many texts are non-empty, not on which listeners are set.
        switch (checkBtnCount()){
            case 0:
                // With no buttons, the body itself gets the rounded background, and the button row
                // and line3 are hidden. The other cases leave line3 as the layout defines it.
                constraintLayout.setBackgroundResource(R.drawable.pms_dialog_round_bg);
                linearLayout.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                break;
            // A single button takes the whole bottom, so it gets the fully rounded bottom
            // background and no divider is shown.
            case 1:
                if (!TextUtils.isEmpty(buttonText1)){
                    button1.setText(buttonText1);
                    button1.setBackgroundResource(R.drawable.pms_dialog_bottom_round_bg);

                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.GONE);
                    button3.setVisibility(View.GONE);

                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }else if(!TextUtils.isEmpty(buttonText2)){
                    button2.setText(buttonText2);
                    button2.setBackgroundResource(R.drawable.pms_dialog_bottom_round_bg);

                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.GONE);

                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }else if(!TextUtils.isEmpty(buttonText3)){
                    button3.setText(buttonText3);
                    button3.setBackgroundResource(R.drawable.pms_dialog_bottom_round_bg);

                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                    button3.setVisibility(View.VISIBLE);

                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
                break;
            // The two visible buttons get the bottom-left and bottom-right backgrounds, with one
            // divider between them. For example, setButton1("Cancel") with setButton3("OK")
            // reaches the second branch: button1 is left, button3 is right, and line1 is shown.
            case 2:
                if (TextUtils.isEmpty(buttonText1)){
                    button2.setText(buttonText2);
                    button3.setText(buttonText3);
                    button2.setBackgroundResource(R.drawable.pms_dialog_bottom_left_round_bg);
                    button3.setBackgroundResource(R.drawable.pms_dialog_bottom_right_round_bg);

                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.VISIBLE);

                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                }else if(TextUtils.isEmpty(buttonText2)){
                    button1.setText(buttonText1);
                    button3.setText(buttonText3);
                    button1.setBackgroundResource(R.drawable.pms_dialog_bottom_left_round_bg);
                    button3.setBackgroundResource(R.drawable.pms_dialog_bottom_right_round_bg);
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.GONE);
                    button3.setVisibility(View.VISIBLE);

                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);

                }else if(TextUtils.isEmpty(buttonText3)){
                    button1.setText(buttonText1);
                    button2.setText(buttonText2);
                    button1.setBackgroundResource(R.drawable.pms_dialog_bottom_left_round_bg);
                    button2.setBackgroundResource(R.drawable.pms_dialog_bottom_right_round_bg);
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.GONE);

                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);
                }
                break;
            // All three are shown, with left, center and right backgrounds and both dividers.
            case 3:
                button1.setText(buttonText1);
                button2.setText(buttonText2);
                button3.setText(buttonText3);

                button1.setBackgroundResource(R.drawable.pms_dialog_bottom_left_round_bg);
                button2.setBackgroundResource(R.drawable.pms_dialog_bottom_center_round_bg);
                button3.setBackgroundResource(R.drawable.pms_dialog_bottom_right_round_bg);

                button1.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                button3.setVisibility(View.VISIBLE);

                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                break;
        }

        // The dialog is created from the builder at this moment, so builder settings made after
        // show() do not reach this dialog.
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns how many of the three texts are non-empty, testing each empty/non-empty combination
     * in turn. For example, ("OK", null, "") gives 1.
     */
    private int checkBtnCount(){
    if (TextUtils.isEmpty(buttonText1) && TextUtils.isEmpty(buttonText2) && TextUtils.isEmpty(buttonText3)){
        return 0;
    }else if (!TextUtils.isEmpty(buttonText1) && !TextUtils.isEmpty(buttonText2) && !TextUtils.isEmpty(buttonText3)){
        return 3;
    }else if (TextUtils.isEmpty(buttonText1) && !TextUtils.isEmpty(buttonText2) && !TextUtils.isEmpty(buttonText3) ){
        return 2;
    }else if (!TextUtils.isEmpty(buttonText1) && TextUtils.isEmpty(buttonText2) && !TextUtils.isEmpty(buttonText3) ){
        return 2;
    }else if (!TextUtils.isEmpty(buttonText1) && !TextUtils.isEmpty(buttonText2) && TextUtils.isEmpty(buttonText3) ){
        return 2;
    }else if (!TextUtils.isEmpty(buttonText1) && TextUtils.isEmpty(buttonText2) && TextUtils.isEmpty(buttonText3) ){
        return 1;
    }else if (TextUtils.isEmpty(buttonText1) && !TextUtils.isEmpty(buttonText2) && TextUtils.isEmpty(buttonText3) ){
        return 1;
    }else if (TextUtils.isEmpty(buttonText1) && TextUtils.isEmpty(buttonText2) && !TextUtils.isEmpty(buttonText3) ){
        return 1;
    }
        return -1;//should not be reach here
    }

    private View view;
    private View constraintLayout;
    private View linearLayout;


    private TextView titleTv;
    private TextView contentTv;
    private TextView button1;
    private TextView button2;
    private TextView button3;

    private View line1;
    private View line2;
    private View line3;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    /**
     * The only public way to obtain an instance. Each call inflates a fresh view.
     */
    public static DialogUtil create(Context context){
        return new DialogUtil(context);
    }

    /**
     * Callback with no arguments, run before the dialog is dismissed.
     */
    public interface OnClickListener{
        void onClick();
    }

    private EditText editText;

    /**
     * Sets the initial text before the watcher is added, so the initial content does not trigger
     * the callback. Each call adds another watcher. The listener must be non-null, or the first
     * edit throws NullPointerException.
     */
    public DialogUtil showEditText(CharSequence text,CharSequence content,OnTextChangListener onTextChangListener){
        this.editText.setVisibility(View.VISIBLE);
        this.editText.setHint(text);
        this.editText.setText(content);
        this.onTextChangListener = onTextChangListener;
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field when the text changes, so it always calls the most recently
                // passed listener.
                DialogUtil.this.onTextChangListener.OnTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return this;
    }

    private DialogUtil.OnTextChangListener onTextChangListener;

    public interface OnTextChangListener{
        void OnTextChanged(CharSequence s);
    }

    /**
     * Forwarded to the builder, so it only affects dialogs created by a later show().
     */
    public DialogUtil setCancelable(boolean cancelable){
        builder.setCancelable(cancelable);
        return this;
    }

}
