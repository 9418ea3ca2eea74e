/*
 * One per-day page for BudgetActivity's tab pager, built by inflating its layout into itself so
 * every constructor yields the same content. The xm and qy values are stored as id and name pairs,
 * the id in the view's tag and the name in its text, and are read back the same way.
 */
package com.syrorix.pms.view.activity.reimburse;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorix.pms.R;

public class MrrwPage extends LinearLayout {
    private EditText gznr;
    private TextView xm, qy;

    public MrrwPage(Context context) {
        super(context);
        initView();
    }

    public MrrwPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MrrwPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Full width and content height, so the pager page spans the width whichever constructor
        // ran.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.pms_activity_budget_mrrw, this);
    }

    /**
     * Expects {id, name}; the view is left unchanged when fewer than two entries are given or
     * either entry is empty.
     */
    private void setXm(String[] xm) {
        if (xm.length >= 2) {
            if (!TextUtils.isEmpty(xm[0]) && !TextUtils.isEmpty(xm[1])) {
                this.xm.setTag(xm[0]);
                this.xm.setText(xm[1]);
            }
        }
    }

    /**
     * Returns {id, name}, with an empty id when no tag was set.
     */
    private String[] getXm() {
        String id = (String) this.xm.getTag();
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        String name = this.xm.getText().toString();
        return new String[]{id, name};
    }

    private void setQy(String[] qy) {
        if (qy.length >= 2) {
            if (!TextUtils.isEmpty(qy[0]) && !TextUtils.isEmpty(qy[1])) {
                this.qy.setTag(qy[0]);
                this.qy.setText(qy[1]);
            }
        }
    }

    private String[] getQy() {
        String id = (String) this.qy.getTag();
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        String name = this.qy.getText().toString();
        return new String[]{id, name};
    }


    private void setGznr(String gznr) {
        this.gznr.setText(gznr);
        // Moves the cursor to the end of the new text.
        this.gznr.setSelection(this.gznr.length());
    }

    private String getGznr() {
        return gznr.getText().toString();
    }
}
