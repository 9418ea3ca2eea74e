/*
 * Base holder for rows with custom add and remove animations: the pre hooks do nothing unless
 * overridden, while the add and remove methods must be implemented and take the listener for the
 * animation.
 */
package cn.com.obmenix.pm.ui.animation;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public void preAnimateAddImpl() {}
    public void preAnimateRemoveImpl() {}

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);
    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);

    protected AnimateViewHolder(View itemView) {
        super(itemView);
    }

}
