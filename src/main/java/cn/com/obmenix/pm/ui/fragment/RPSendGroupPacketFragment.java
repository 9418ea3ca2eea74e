/*
 * Drives a form for sending a group red packet, where the user types an amount, a packet count and
 * an optional remark. Two text watchers check the amount and count on every keystroke, turn bad
 * fields red, enable or disable the send button and keep the total label up to date. The throttled
 * send button checks the input again through validateInput, fills the RedPacket taken from the
 * fragment arguments and passes it to presenter.sendPacket. A toggle switches between random mode,
 * where the amount is a total split across packets, and normal mode, where it is a per-packet sum,
 * and converts the typed amount. onCreate must set redPacket before onViewCreated reads its user
 * count.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.manager.AppClient;

import com.jakewharton.rxbinding.view.RxView;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class RPSendGroupPacketFragment extends RPSendPacketBaseFragment {

    public EditText amountInput, countInput, remarkInput;
    public TextView totalText, amountHeader, countHeader, countHint, amountHint, toggleView, typeLabel, totalUsersText;
    /**
     * Written by the count watcher and by handleClick, and read by validateInput as the divisor
     * for the per-packet value in random mode.
     */
    public int packetCount = 1;
    /**
     * Set only in handleClick, just before validateInput reads it.
     */
    public String amountText;
    public View slidePanel;
    public ImageView iconView;
    public Button sendButton2;

    /**
     * True means the typed amount is the total for all packets; false means it is the amount for
     * each packet and gets multiplied by the count.
     */
    public boolean isRandom = true;
    public boolean isPending = false;
    public String lastAmount = "";
    public String lastCount = "";

    /**
     * Stores the packet under "red_packet"; onCreate reads it back under the same key.
     */
    public static RPSendGroupPacketFragment newInstance(RedPacket redPacket) {
        RPSendGroupPacketFragment fragment = new RPSendGroupPacketFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet", redPacket);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Disables sending and paints the amount input, header and hint with red_money;
     * applyNormalTextColors clears this at the start of the next edit in either field.
     */
    public final void markAmountInvalid() {
        setSendEnabled(false);
        amountInput.setTextColor(ContextCompat.getColor(context, R.color.red_money));
        amountHeader.setTextColor(ContextCompat.getColor(context, R.color.red_money));
        amountHint.setTextColor(ContextCompat.getColor(context, R.color.red_money));
    }

    /**
     * Count-field counterpart of markAmountInvalid, painting the count input, header and hint.
     */
    public final void markCountInvalid() {
        setSendEnabled(false);
        countInput.setTextColor(ContextCompat.getColor(context, R.color.red_money));
        countHeader.setTextColor(ContextCompat.getColor(context, R.color.red_money));
        countHint.setTextColor(ContextCompat.getColor(context, R.color.red_money));
    }

    /**
     * Returns true when the input is rejected, after showing a message for the first failing
     * check. The checks run in this order: empty, not positive, above the manager's maximum,
     * per-packet value above maxAmount, per-packet value below minAmount, count above the group's
     * users. Only the last two also recolour a field.
     */
    public final boolean validateInput() {
        if (TextUtils.isEmpty(amountText)) {
            showPopup(context.getString(R.string.john));
            return true;
        }
        if (Double.valueOf(amountText) <= 0) {
            showPopup(context.getString(R.string.john69));
            return true;
        }
        // Compares the raw typed amount against the manager's limit. In random mode that is the
        // total, and in normal mode the per-packet sum; this limit is separate from the fragment's
        // maxAmount field.
        if (NumberUtils.parseDouble(amountText, 0.0) > AppClient.getInstance().getRedPacketManager().getMaxAmount()) {
            showPopup(context.getString(R.string.john52, String.valueOf(AppClient.getInstance().getRedPacketManager().getMaxAmount())));
            return true;
        }
        // In random mode this is the total split across packetCount, e.g. 100 / 4 = 25; otherwise
        // the amount is already per packet. It is compared against the per-packet limits below.
        double minPer = isRandom ? Double.valueOf(amountText) / packetCount : Double.valueOf(amountText);
        if (minPer > maxAmount) {
            showPopup(String.format(context.getResources().getString(R.string.john54), formatAmount(maxAmount)));
            return true;
        }
        if (minPer < minAmount) {
            markAmountInvalid();
            showPopup(String.format(getString(R.string.john53), formatAmount(minAmount)));
            return true;
        }
        // For example, 6 packets in a group of 5 users fails here, and the message carries the
        // number 5.
        if (packetCount > redPacket.getTotalUsers()) {
            markCountInvalid();
            showPopup(String.format(context.getString(R.string.john42), "" + redPacket.getTotalUsers()));
            return true;
        }
        return false;
    }

    /**
     * These three overrides give the base class its header view, its layout and its send button.
     * The button has id ce, the same view that is stored in sendButton2 below.
     */
    @Override
    public View findHeaderView(View inflate) {
        return inflate.findViewById(R.id.a4w);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cd;
    }

    @Override
    public Button createSendButton(View inflate) {
        return inflate.findViewById(R.id.ce);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iconView = view.findViewById(R.id.fd);
        totalUsersText = view.findViewById(R.id.a7z);
        // A user count of zero or less hides the label instead of showing a formatted count.
        if (redPacket.getTotalUsers() <= 0) {
            totalUsersText.setVisibility(View.GONE);
        } else {
            String sloth = String.format(getResources().getString(R.string.john39), "" + redPacket.getTotalUsers());
            totalUsersText.setText(sloth);
        }
        slidePanel = view.findViewById(R.id.eg);
        sendButton2 = view.findViewById(R.id.ce);
        toggleView = view.findViewById(R.id.a7s);
        typeLabel = view.findViewById(R.id.a_c);
        // Sending starts disabled; only a watcher that accepts both fields enables it.
        setSendEnabled(false);
        countHeader = view.findViewById(R.id.a82);
        countHint = view.findViewById(R.id.a7v);
        amountHeader = view.findViewById(R.id.a_b);
        amountHint = view.findViewById(R.id.a84);
        amountInput = view.findViewById(R.id.cm);
        countInput = view.findViewById(R.id.cn);
        totalText = view.findViewById(R.id.a80);
        remarkInput = view.findViewById(R.id.cl);
        // handleClick uses this hint as the remark when the user leaves the field empty.
        remarkInput.setHint(AppClient.getInstance().getRedPacketManager().getDefaultMessage());
        // throttleFirst lets only the first click in each 500 ms window through, so a fast double
        // tap reaches handleClick once. Both buttons go through handleClick, which tells them
        // apart by view id.
        RxView.clicks(sendButton2).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            public void call(Void aVoid) {
                handleClick(sendButton2);
            }
        });
        RxView.clicks(toggleView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            public void call(Void aVoid) {
                handleClick(toggleView);
            }
        });
        totalText.setText(getString(R.string.john29));
        // When the amount field loses focus, a lone "." or a value that parses to zero, such as
        // "0.00", is marked invalid. Text that cannot be parsed is logged and left as it is.
        amountInput.setOnFocusChangeListener((view1, b) -> {
            if (!b) {
                String s = amountInput.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() == 1 && s.indexOf(".") == 0) {
                        markAmountInvalid();
                        showPopup(context.getString(R.string.beans8));
                    } else {
                        try {
                            if (Double.valueOf(s).doubleValue() == 0) {
                                markAmountInvalid();
                                showPopup(context.getString(R.string.beans8));
                                return;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        // amount input — decimal & range validation
        amountInput.addTextChangedListener(new TextWatcher() {
            // Runs before each edit: loadLimits is called first, then any earlier red highlight is
            // cleared so the checks in onTextChanged start from normal colours.
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                loadLimits();
                applyNormalTextColors(context);
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // An empty amount resets the total label and closes any popup instead of reporting
                // an error.
                if (charSequence.length() == 0) {
                    totalText.setText(getString(R.string.john29));
                    setSendEnabled(false);
                    dismissPopup();
                    return;
                }
                // A lone "." counts as unfinished input, so sending is disabled without a message.
                if (charSequence.length() == 1 && charSequence.toString().indexOf(".") == 0) {
                    setSendEnabled(false);
                    dismissPopup();
                    return;
                }

                try {
                    // The raw amount is checked against maxAmount before the count is read, so an
                    // amount that is too large is reported even when the count is empty.
                    double amount = Double.valueOf(charSequence.toString());
                    if (amount > maxAmount) {
                        markAmountInvalid();
                        String sloth = String.format(getString(R.string.john52), formatAmount(maxAmount));
                        showPopup(sloth);
                        return;
                    }

                    String countText = countInput.getText().toString().trim();
                    // An empty count is read as 0, so editing the amount while the count is blank
                    // shows the count error and puts the bare amount in the total label.
                    int count = Integer.valueOf(TextUtils.isEmpty(countText) ? "0" : countInput.getText().toString().trim());
                    if (count == 0) {
                        markCountInvalid();
                        totalText.setText(formatMoney(amount));
                        showPopup(context.getString(R.string.john56));
                        return;
                    }
                    dismissPopup();
                    if (count > AppClient.getInstance().getRedPacketManager().getMaxCount()) {
                        if (isRandom) {
                            totalText.setText(formatMoney(amount));
                        } else {
                            totalText.setText(formatMoney(amount));
                        }
                        markCountInvalid();
                        showPopup(String.format(context.getString(R.string.john55), AppClient.getInstance().getRedPacketManager().getMaxCount() + ""));
                        return;
                    }

                    int dotIndex = charSequence.toString().indexOf(".");
                    // For a zero amount, "0.00" splits into "0" and "00" and shows an error, while
                    // "0.0" only disables sending. Text that is shorter or has no dot resets the
                    // total only when decimalPlaces returns less than 9.
                    if (amount == 0) {
                        if (dotIndex >= 0 && charSequence.length() > 2) {
                            String[] parts = charSequence.toString().split("\\.");
                            if (parts.length == 2 && parts[1].equals("00")) {
                                markAmountInvalid();
                                showPopup(context.getString(R.string.beans8));
                            } else {
                                setSendEnabled(false);
                            }
                            totalText.setText(getString(R.string.john29));
                        } else if (decimalPlaces(charSequence.toString()) < 9) {
                            totalText.setText(getString(R.string.john29));
                            setSendEnabled(false);
                        }
                        return;
                    }

                    // The per-packet checks are skipped only when the text has no dot, starts with
                    // "0", is at least 1 and decimalPlaces returns 9. For example, "5" has no
                    // leading zero, so it is checked.
                    if (dotIndex >= 0 || !charSequence.toString().startsWith("0") || amount < 1 || decimalPlaces(charSequence.toString()) != 9) {
                        // In random mode, 10 split over 4 packets gives 2.5 per packet; in normal
                        // mode the typed amount is already the per-packet value.
                        double perValue = isRandom ? amount / count : amount;
                        if (perValue < minAmount) {
                            markAmountInvalid();
                            String sloth = String.format(getString(R.string.john53), formatAmount(minAmount));
                            showPopup(sloth);
                            return;
                        }
                        if (perValue > maxAmount) {
                            markAmountInvalid();
                            if (isRandom) {
                                totalText.setText(formatMoney(amount));
                            } else {
                                totalText.setText(formatMoney(amount));
                            }
                            String sloth = String.format(context.getString(R.string.john54), formatAmount(maxAmount));
                            showPopup(sloth);
                            return;
                        }
                        // Sending is enabled only when the count field is also filled in.
                        if (!TextUtils.isEmpty(countInput.getText().toString())) {
                            setSendEnabled(true);
                        }
                        // The total label shows the typed amount in random mode and amount times
                        // count in normal mode, for example 2.5 × 4 = 10.
                        if (isRandom) {
                            totalText.setText(formatMoney(amount));
                        } else {
                            totalText.setText(formatMoney(amount * count));
                        }
                        dismissPopup();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Limits the text after each edit. Without a dot it allows up to 9 characters and
            // deletes the one at index 9. With a dot it allows two decimals: "1.234" has dotIndex
            // 1 and 3 decimals, so the character at index 4 goes and "1.23" is left. Each call
            // removes at most one character, and changing the Editable here runs the watcher
            // again.
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                int dotIndex = content.indexOf(".");
                if (dotIndex < 0) {
                    if (content.length() - 1 > 8) {
                        editable.delete(9, 10);
                    }
                    return;
                }
                if (content.length() - dotIndex - 1 > 2) {
                    editable.delete(dotIndex + 3, dotIndex + 3 + 1);
                }
            }
        });

        // Mirrors the amount watcher but starts from the count side. It does not call loadLimits,
        // and it is the only watcher that checks the count against the group's user count.
        countInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                applyNormalTextColors(context);
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Unlike an empty amount, an empty count is reported as an error at once.
                if (charSequence.length() == 0) {
                    markCountInvalid();
                    showPopup(context.getString(R.string.john56));
                    return;
                }
                try {
                    String amountText = amountInput.getText().toString().trim();
                    // An empty amount is read as 0, which later disables sending without a
                    // message.
                    double amount = Double.valueOf(TextUtils.isEmpty(amountText) ? "0" : amountInput.getText().toString().trim());
                    if (amount > maxAmount) {
                        markAmountInvalid();
                        String sloth = String.format(getString(R.string.john52), formatAmount(maxAmount));
                        showPopup(sloth);
                        return;
                    }

                    String countText = charSequence.toString().trim();
                    if (!TextUtils.isEmpty(countText)) {
                        // Updates the shared packetCount read by validateInput and handleClick. If
                        // parsing throws, the catch below leaves the previous value in place.
                        packetCount = Integer.valueOf(charSequence.toString().trim());
                    } else {
                        packetCount = Integer.valueOf("0");
                    }
                    if (packetCount == 0) {
                        markCountInvalid();
                        showPopup(context.getString(R.string.john56));
                        return;
                    }

                    dismissPopup();
                    if (packetCount > AppClient.getInstance().getRedPacketManager().getMaxCount()) {
                        markCountInvalid();
                        showPopup(String.format(context.getString(R.string.john55), AppClient.getInstance().getRedPacketManager().getMaxCount() + ""));
                        return;
                    }
                    if (packetCount > redPacket.getTotalUsers()) {
                        markCountInvalid();
                        showPopup(String.format(context.getString(R.string.john42), redPacket.getTotalUsers() + ""));
                        return;
                    }
                    // All count checks have passed by this point, but with no amount there is
                    // nothing to send yet.
                    if (amount == 0) {
                        setSendEnabled(false);
                        return;
                    }
                    // Same per-packet rule as in the amount watcher: 10 over 4 packets is 2.5 in
                    // random mode.
                    double perValue = isRandom ? amount / packetCount : amount;
                    if (perValue < minAmount) {
                        markAmountInvalid();
                        String sloth = String.format(getString(R.string.john53), formatAmount(minAmount));
                        showPopup(sloth);
                        return;
                    }
                    if (perValue > maxAmount) {
                        markAmountInvalid();
                        if (isRandom) {
                            totalText.setText(formatMoney(amount));
                        } else {
                            totalText.setText(formatMoney(amount * packetCount));
                        }
                        String sloth = String.format(context.getString(R.string.john54), formatAmount(maxAmount));
                        showPopup(sloth);
                        return;
                    }
                    // Sending is enabled only when the amount field is also filled in.
                    if (!TextUtils.isEmpty(amountInput.getText().toString())) {
                        setSendEnabled(true);
                    }
                    if (isRandom) {
                        totalText.setText(formatMoney(amount));
                    } else {
                        totalText.setText(formatMoney(amount * packetCount));
                    }
                    dismissPopup();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Restores the packet passed to newInstance; onViewCreated reads its user count, so this must
     * run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacket = getArguments().getParcelable("red_packet");
        }
    }

    /**
     * Handles the throttled clicks of both the send button and the mode toggle, telling them apart
     * by view id.
     */
    public final void handleClick(View view) {
        if (view.getId() == R.id.ce) {
            KeyboardUtil.hide(this);

            // Reads both fields again rather than trusting the watchers' state, because
            // validateInput works from amountText and packetCount.
            amountText = amountInput.getText().toString().trim();
            packetCount = Integer.valueOf(countInput.getText().toString());
            String remark = remarkInput.getText().toString().trim();
            if (validateInput()) {
                return;
            }
            // An empty remark falls back to the hint set in onViewCreated.
            String finalRemark = TextUtils.isEmpty(remark) ? remarkInput.getHint().toString() : remark;
            // Removes line breaks so the stored remark is a single line.
            redPacket.setRemark(finalRemark.replaceAll("\n|\r", ""));
            RedPacketInfo.RPType type;
            double amount;
            // Random mode sends the typed total; normal mode sends per-packet times count, for
            // example 2 × 5 = 10. Either way the packet count is sent as well.
            if (isRandom) {
                type = RedPacketInfo.RPType.RANDOM;
                amount = Double.valueOf(amountText);
            } else {
                type = RedPacketInfo.RPType.NORMAL;
                amount = NumberUtils.parseDouble(amountText, 0.0) * packetCount;
            }
            redPacket.setAmount(formatMoney(amount));
            redPacket.setType(type);
            redPacket.setNumber(packetCount);
            presenter.sendPacket(redPacket);
        } else if (view.getId() == R.id.a7s) {
            // The toggle stays disabled until onAnimationEnd so a second tap cannot flip the mode
            // again mid-animation. isRandom is flipped now, so the end handler already sees the
            // new mode.
            toggleView.setEnabled(false);
            isRandom = !isRandom;
            float slidePanelWidth = slidePanel.getWidth();
            // Slides the panel in from one panel width to the right back to its resting place over
            // 300 ms.
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(slidePanel, "translationX", new float[]{slidePanelWidth, 0});
            translateAnimator.setDuration(300);
            translateAnimator.start();
            translateAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                // Converts the typed amount to the new mode. Going to random multiplies the
                // per-packet value by the count (2 × 5 = 10); going to normal divides the total by
                // it (10 / 5 = 2). A count of 0 is treated as 1 so it is never used as a divisor.
                // setText runs the amount watcher again on the new value.
                public void onAnimationEnd(Animator animator) {
                    String amountText = amountInput.getText().toString();
                    String countText = countInput.getText().toString();
                    if (!TextUtils.isEmpty(amountText) && !TextUtils.isEmpty(countText)) {
                        try {
                            double amount = Double.valueOf(amountText);
                            int count = Integer.valueOf(countText);
                            if (count == 0) {
                                count = 1;
                            }
                            String formatted = isRandom ? formatMoney(amount * count) : formatMoney(amount / count);
                            amountInput.setText(formatted);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Updates the header, icon, type label and toggle text to match the mode that
                    // is now active.
                    if (isRandom) {
                        amountHeader.setText(context.getString(R.string.john36));
                        iconView.setVisibility(View.VISIBLE);
                        typeLabel.setText(context.getString(R.string.john43));
                        toggleView.setText(context.getString(R.string.john40));
                    } else {
                        amountHeader.setText(context.getString(R.string.john34));
                        iconView.setVisibility(View.GONE);
                        typeLabel.setText(context.getString(R.string.john41));
                        toggleView.setText(context.getString(R.string.john33));
                    }
                    toggleView.setEnabled(true);
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    /**
     * Undoes markAmountInvalid and markCountInvalid in one call by setting all six recoloured
     * views back to the norml colour with the given context.
     */
    public final void applyNormalTextColors(Context c) {
        amountInput.setTextColor(ContextCompat.getColor(c, R.color.norml));
        countInput.setTextColor(ContextCompat.getColor(c, R.color.norml));
        amountHeader.setTextColor(ContextCompat.getColor(c, R.color.norml));
        amountHint.setTextColor(ContextCompat.getColor(c, R.color.norml));
        countHeader.setTextColor(ContextCompat.getColor(c, R.color.norml));
        countHint.setTextColor(ContextCompat.getColor(c, R.color.norml));
    }
}
