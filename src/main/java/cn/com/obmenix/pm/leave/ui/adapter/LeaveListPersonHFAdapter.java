/*
 * Wraps an inner recycler adapter and adds one footer row that acts as an add-person button,
 * passing taps on it to the listener given at construction. The footer is built inside the
 * constructor, so the context and clickListener assignments must come before addFooter, or the
 * footer would inflate with a null context and get no listener.
 */
package cn.com.obmenix.pm.leave.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;

public class LeaveListPersonHFAdapter extends RecyclerAdapterWithHF {

    public Context context;
    public View.OnClickListener clickListener;

    public LeaveListPersonHFAdapter(Context context, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, View.OnClickListener clickListener) {
        super(adapter);
        this.context = context;
        this.clickListener = clickListener;
        addFooter(createFooterView());
    }

    // Reuses the person item layout as an "add" button: only the icon is shown
    public final View createFooterView() {
        // Inflated with a null parent, so layout attributes on the root of leave_person_item are
        // not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.leave_person_item, null);
        view.findViewById(R.id.leave_detail_btn_remove).setVisibility(View.GONE);
        view.findViewById(R.id.leave_detail_user_name).setVisibility(View.GONE);
        ImageView userAvatar = (ImageView) view.findViewById(R.id.leave_detail_user_avatar);
        userAvatar.setImageResource(R.drawable.ic_group_add);

        view.setOnClickListener(clickListener);
        return view;
    }
}
