/*
 * Shows an administrator's name and phone number passed in as arguments, and turns the number into
 * a tappable link. Tapping the link opens a centred dialog titled with the number. The dialog
 * offers two actions, dialing the number or copying it to the clipboard, plus a cancel button.
 * newInstance packs both strings into the arguments Bundle, and onViewCreated reads them back once
 * the bound views exist, so the views are configured only when arguments are present.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cn.com.obmenix.pm.base.BaseFragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrorix.im.component.conference.R;
import com.syrorix.im.component.conference.R2;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.APILevel;
import com.yuyh.library.utils.StringUtils;

import timber.log.Timber;

/**
 * 管理员账号
 */
public class ForgetPwdAdminFragment extends BaseFragment {
    @BindView(R2.id.name_tv) public AppCompatTextView nameTv;
    @BindView(R2.id.phone_tv) public AutoLinkTextView phoneTv;

    /**
     * Stores name and phone under the keys "name" and "phone"; onViewCreated reads these same
     * keys, so the two must stay in step.
     */
    public static ForgetPwdAdminFragment newInstance(String name, String phone) {
        ForgetPwdAdminFragment fragment = new ForgetPwdAdminFragment();

        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("phone", phone);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_forget_pwd_admin;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Bundle arguments = getArguments();

        // Without arguments the method returns before any link setup, so both views keep whatever
        // the layout gives them.
        if (arguments == null) {
            return;
        }

        // Phone mode, colour, underline and click listener are all set before setAutoLinkText, so
        // they are already in place when the number text arrives.
        phoneTv.addAutoLinkMode(AutoLinkMode.MODE_PHONE);

        phoneTv.setPhoneModeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        phoneTv.enableUnderLine();

        phoneTv.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, final String phoneNumber, final int start, int end) {
                // Only phone links open the dialog; clicks reported for any other link mode are
                // ignored.
                if (autoLinkMode == AutoLinkMode.MODE_PHONE) {
                    new MaterialDialog.Builder(getContext())
                            .titleGravity(GravityEnum.CENTER)
                            .title(phoneNumber)
                            .titleColor(ResourcesUtil.getColor(R.color.line_light))
                            .itemsGravity(GravityEnum.CENTER)
                            .items(ResourcesUtil.getString(R.string.call_contact), ResourcesUtil.getString(R.string.call_copy))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence
                                        charSequence) {
                                    try {
                                        // Index i follows the order of the items list: 0 is the
                                        // call entry and 1 the copy entry, so reordering the items
                                        // means changing these checks.
                                        if (i == 0) {
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in rather than placing the call.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getContext().startActivity(intent);
                                        } else if (i == 1) {
                                            // The first branch uses the ClipData-based clipboard;
                                            // the else branch falls back to the older
                                            // android.text.ClipboardManager, which takes plain
                                            // text directly.
                                            if (APILevel.require(11)) {
                                                ClipboardManager clipboard = (ClipboardManager) getContext()
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);

                                                ClipData clip = ClipData.newPlainText("label", phoneNumber);
                                                clipboard.setPrimaryClip(clip);
                                            } else {
                                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                                                        getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                                clipboard.setText(phoneNumber);
                                            }

                                            Toast.makeText(getContext(), R.string.content_copied_message, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        // Any failure, such as no app able to handle the dial
                                        // intent, is logged under this class's tag and otherwise
                                        // swallowed, so the user sees no message.
                                        Timber.tag("ForgetPwdAdminFragment").e(e);
                                    }
                                }
                            }).negativeText(R.string.cancel).show();
                }
            }
        });

        String name = arguments.getString("name");
        String phone = arguments.getString("phone");

        // An empty or null phone leaves the link view untouched; nameTv is set regardless, and a
        // null name shows as empty text.
        if (!StringUtils.isEmpty(phone)) {
            phoneTv.setAutoLinkText(phone);
        }

        nameTv.setText(name);
    }
}
