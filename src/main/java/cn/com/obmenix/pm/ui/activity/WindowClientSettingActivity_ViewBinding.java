/*
 * Attaches WindowClientSettingActivity's checkbox and icon fields and its four handlers to the
 * inflated layout, and removes them again on unbind. The checkbox gets a checked-change listener
 * that forwards the new state. The three text actions get debounced click listeners and are kept
 * only in this binding, since the activity has no fields for them. unbind may run once; a second
 * call throws.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class WindowClientSettingActivity_ViewBinding implements Unbinder
{
    public WindowClientSettingActivity target;

    /**
     * References to the four listened views, kept only so that unbind can remove their listeners.
     */
    public View silenceCkView;

    public View sendFileView;

    public View exitLoginView;

    public View lockPcView;

    public WindowClientSettingActivity_ViewBinding(final WindowClientSettingActivity target, View source)
    {
        this.target = target;

        View view;
        // The checkbox serves as both a field and an event source, so it is found once and then
        // cast for the field.
        view = Utils.findRequiredView(source, R.id.silence_ck, "field 'silenceCk' and method 'onSilenceChange'");
        target.silenceCk = Utils.castView(view, R.id.silence_ck, "field 'silenceCk'", AppCompatCheckBox.class);
        silenceCkView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                target.onSilenceChange(buttonView, isChecked);
            }
        });
        target.pcImageView = Utils.findRequiredViewAsType(source, R.id.pc_icon, "field 'pcImageView'", ImageView.class);
        // These views carry only a click handler, so no field on the target is set.
        view = Utils.findRequiredView(source, R.id.send_file_tv, "method 'sendFile'");
        sendFileView = view;
        // Debounced clicks stop a quick double tap from opening two chats or two exit dialogs.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v)
            {
                target.sendFile();
            }
        });
        view = Utils.findRequiredView(source, R.id.exit_login_tv, "method 'exitWindowsLogin'");
        exitLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v)
            {
                target.exitWindowsLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.lock_pc_tv, "method 'lockPc'");
        lockPcView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v)
            {
                target.lockPc();
            }
        });
    }

    @Override public void unbind()
    {
        WindowClientSettingActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Once target is null, a repeated unbind fails fast.
        this.target = null;

        target.silenceCk = null;
        target.pcImageView = null;

        ((CompoundButton) silenceCkView).setOnCheckedChangeListener(null);
        silenceCkView = null;
        // Removing each listener stops taps from reaching the activity after unbind.
        sendFileView.setOnClickListener(null);
        sendFileView = null;
        exitLoginView.setOnClickListener(null);
        exitLoginView = null;
        lockPcView.setOnClickListener(null);
        lockPcView = null;
    }
}
