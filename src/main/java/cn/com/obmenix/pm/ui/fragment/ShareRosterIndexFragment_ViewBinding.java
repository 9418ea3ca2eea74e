/*
 * Attaches the fragment's index layout and swipe-refresh fields to views in its layout. The base
 * binding runs first, then each view is looked up by id and expected type.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

import me.yokeyword.indexablerv.IndexableLayout;

public class ShareRosterIndexFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    public ShareRosterIndexFragment target;

    public ShareRosterIndexFragment_ViewBinding(ShareRosterIndexFragment target, View source) {
        super(target, source);
        this.target = target;

        // Throws rather than leaving the field null if the id is absent or the view has another
        // type.
        target.indexableLayout = Utils.findRequiredViewAsType(source, R.id.indexable_layout, "field 'indexableLayout'", IndexableLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }
}
