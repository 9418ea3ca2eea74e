/*
 * Draggable floating view that inflates its layout into itself and exposes the timer text view
 * inside it.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import com.dalimao.library.DragView;

public class RTCAudioFloatView extends DragView {

    public RTCAudioFloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(2131493603, this);
    }

    /**
     * The view is looked up on each call, not cached.
     */
    public TextView getTimerView() {
        return (TextView) findViewById(R.id.view_rtc_time_tv);
    }
}
