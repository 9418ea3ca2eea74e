/*
 * Attaches WifiShareFileActivity's view fields and click handlers to the inflated layout, and
 * removes them again on unbind. The constructor finds each required view, which fails if an id is
 * missing or has the wrong type, and stores it on the target. For the three clickable views it
 * also keeps its own reference, so unbind can detach their listeners. unbind works only once; a
 * second call throws because target is already null.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class WifiShareFileActivity_ViewBinding implements Unbinder
{
    public WifiShareFileActivity target;

    /**
     * Kept only so that unbind can remove the click listener. The same holds for stopBtView and
     * copyTvView.
     */
    public View shareBtView;

    public View stopBtView;

    public View copyTvView;

    public WifiShareFileActivity_ViewBinding(final WifiShareFileActivity target, View source)
    {
        this.target = target;

        View view;
        // Throws when the id is missing from source, so the layout must contain every bound id.
        target.pathTv = Utils.findRequiredViewAsType(source, R.id.path_tv, "field 'pathTv'", TextView.class);
        target.qrcodeView = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'qrcodeView'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.share_bt, "field 'shareBt' and method 'startShare'");
        target.shareBt = Utils.castView(view, R.id.share_bt, "field 'shareBt'", FancyButton.class);
        shareBtView = view;
        // The debouncing listener drops a click that follows another one too closely, so a fast
        // double tap calls startShare only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v)
            {
                target.startShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.stop_bt, "field 'stopBt' and method 'stopShare'");
        target.stopBt = Utils.castView(view, R.id.stop_bt, "field 'stopBt'", FancyButton.class);
        stopBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v)
            {
                target.stopShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_link_tv, "field 'copyTv' and method 'copyLink'");
        target.copyTv = Utils.castView(view, R.id.copy_link_tv, "field 'copyTv'", TextView.class);
        copyTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v)
            {
                target.copyLink();
            }
        });
    }

    @Override public void unbind()
    {
        WifiShareFileActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call throw instead of touching views a
        // second time.
        this.target = null;

        target.pathTv = null;
        target.qrcodeView = null;
        target.shareBt = null;
        target.stopBt = null;
        target.copyTv = null;

        // Detaching the listeners means later clicks no longer reach a finished activity.
        shareBtView.setOnClickListener(null);
        shareBtView = null;
        stopBtView.setOnClickListener(null);
        stopBtView = null;
        copyTvView.setOnClickListener(null);
        copyTvView = null;
    }
}
