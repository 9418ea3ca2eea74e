/*
 * Lets the user send a red packet to one person. initViews binds the fields, starts with sending
 * off, trims typed amounts to two decimals and re-checks each change with checkAmount(false). The
 * send button hides the keyboard and calls send. send reloads the limits, checks again with
 * sending set to true, fills the inherited redPacket and passes it to the presenter. The limits
 * (maxAmount, minAmount), sendButton, context and the popup helpers all belong to
 * RPSendPacketBaseFragment.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.bean.RedPacketInfo;

import com.thefinestartist.utils.ui.KeyboardUtil;

/**
 * Sends a red packet to one person: one amount, checked against the single-packet limits on every
 * keystroke, and an optional remark (the hint text is sent when it is left blank).
 */
public class RPSendSinglePacketFragment extends RPSendPacketBaseFragment {

    public EditText amountInput, remarkInput;
    public TextView amountLabel, totalText;

    public static RPSendSinglePacketFragment newInstance(RedPacket redPacket) {
        RPSendSinglePacketFragment fragment = new RPSendSinglePacketFragment();
        Bundle args = new Bundle();
        // The argument key is the one RPSendPacketBaseFragment.onCreate reads.
        args.putParcelable("red_packet", redPacket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rp_send_single;
    }

    @Override
    public View findHeaderView(View view) {
        return view.findViewById(R.id.rp_single_header);
    }

    @Override
    public Button createSendButton(View parentView) {
        return (Button) parentView.findViewById(R.id.rp_send_button);
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        amountInput = (EditText) view.findViewById(R.id.rp_amount_input);
        amountLabel = (TextView) view.findViewById(R.id.rp_amount_label);
        remarkInput = (EditText) view.findViewById(R.id.rp_remark_input);
        totalText = (TextView) view.findViewById(R.id.rp_total_text);
        // Sending starts disabled because the amount field starts empty.
        setSendEnabled(false);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At most two fraction digits.
                String content = editable.toString();
                int dotIndex = content.indexOf('.');
                // For example, "12.345" has dotIndex 2 and 6 - 2 - 1 = 3 fraction digits, so the
                // text from index 5 on is cut, leaving "12.34". The delete fires afterTextChanged
                // again with the shortened text, which is then checked, so this pass returns
                // without checking the stale text.
                if (dotIndex >= 0 && content.length() - dotIndex - 1 > 2) {
                    editable.delete(dotIndex + 3, content.length());
                    return;
                }
                checkAmount(false);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hide(RPSendSinglePacketFragment.this);
                send();
            }
        });
    }

    /**
     * Checks the amount typed so far, updates the total and the send button, and shows what is
     * wrong. An empty field is only an error when sending ({@code sending}).
     *
     * @return the amount, or -1 when it can't be sent
     */
    public final double checkAmount(boolean sending) {
        setAmountColor(false);
        String text = amountInput.getText().toString().trim();
        // A lone "." counts as empty, as happens while typing ".5".
        if (TextUtils.isEmpty(text) || ".".equals(text)) {
            totalText.setText(R.string.rp_zero_money);
            setSendEnabled(false);
            if (sending) {
                showPopup(getString(R.string.rp_amount_empty));
            } else {
                dismissPopup();
            }
            return -1;
        }
        double amount;
        try {
            amount = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            setSendEnabled(false);
            return -1;
        }
        totalText.setText("¥" + formatMoney(amount));
        if (amount <= 0) {
            setSendEnabled(false);
            // While typing, a zero amount shows its warning only once two decimals are entered:
            // "0.0" stays quiet, while "0.00" shows it. On send, any zero amount shows the
            // warning.
            if (sending || text.matches("0\\.\\d\\d")) {
                setAmountColor(true);
                showPopup(getString(R.string.rp_amount_zero));
            }
            return -1;
        }
        // The maximum is checked before the minimum, so an amount that somehow breaks both limits
        // reports only the maximum.
        if (amount > maxAmount) {
            setAmountColor(true);
            setSendEnabled(false);
            showPopup(getString(R.string.rp_amount_over_max, formatAmount(maxAmount)));
            return -1;
        }
        if (amount < minAmount) {
            setAmountColor(true);
            setSendEnabled(false);
            showPopup(getString(R.string.rp_amount_under_min, formatAmount(minAmount)));
            return -1;
        }
        dismissPopup();
        setSendEnabled(true);
        return amount;
    }

    public final void setAmountColor(boolean invalid) {
        int color = ContextCompat.getColor(context, invalid ? R.color.red_money : R.color.toolbar_item_text_color);
        amountInput.setTextColor(color);
        amountLabel.setTextColor(color);
    }

    public final void send() {
        // The limits are reloaded before the final check, so a send is judged against the current
        // bounds rather than the ones used while typing.
        loadLimits();
        double amount = checkAmount(true);
        if (amount < 0) {
            return;
        }
        String remark = remarkInput.getText().toString().trim();
        // A blank remark is replaced by the field's hint text. Any \n or \r is then removed, so
        // "a\nb" becomes "ab".
        String finalRemark = TextUtils.isEmpty(remark) ? remarkInput.getHint().toString() : remark;
        redPacket.setRemark(finalRemark.replaceAll("\n|\r", ""));
        // The amount is stored as a two-decimal string, e.g. 5.0 becomes "5.00", and a single
        // packet always has a count of 1.
        redPacket.setAmount(formatMoney(amount));
        redPacket.setType(RedPacketInfo.RPType.NORMAL);
        redPacket.setNumber(1);
        // Sending is off until the presenter answers; onPacketSent / showSendError turn it back on.
        setSendEnabled(false);
        presenter.sendPacket(redPacket);
    }
}
