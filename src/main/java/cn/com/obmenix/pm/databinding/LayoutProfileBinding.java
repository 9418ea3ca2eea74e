/*
 * Collects typed references for a LinearLayout screen whose rows are themselves bound by
 * LayoutProfilePersonalInfoItemBinding and LayoutProfileJobInfoItemBinding, giving callers one
 * object that reaches every row's inner views. bind walks sixteen child IDs in a fixed order,
 * binds each row as soon as it is found, and builds the instance only when all of them exist. A
 * missing outer view, or a row missing one of its own views, stops the walk with
 * NullPointerException, so no partial binding is ever returned.
 */
package cn.com.obmenix.pm.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.com.obmenix.pm.R;

/**
 * Binds the profile screen: the add-job button, the signature, three sections (jobs module, job
 * list, signature), eight personal-info rows and three job-info rows. Each row is an included item layout wrapped in its own binding. There is no
 * inflate method, so this class only attaches to an existing view.
 */
public final class LayoutProfileBinding implements ViewBinding {
    /**
     * Found under R.id.add_job.
     */
    @NonNull
    public final ImageView textJobAdd;
    @NonNull
    public final LayoutProfileJobInfoItemBinding jobInfo1;
    @NonNull
    public final LayoutProfileJobInfoItemBinding jobInfo2;
    @NonNull
    public final LayoutProfileJobInfoItemBinding jobInfo3;
    /**
     * The eight personal rows come from IDs whose names do not all match the fields: birthday,
     * department, education and email match, while formalTimeItem uses R.id.formal_hire_date,
     * joinTimeItem R.id.hire_date, phoneItem R.id.mobile and dutyItem R.id.post.
     */
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding birthdayItem;
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding departmentItem;
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding educationItem;
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding emailItem;
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding formalTimeItem;
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding joinTimeItem;
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding phoneItem;
    @NonNull
    public final LayoutProfilePersonalInfoItemBinding dutyItem;
    /**
     * The view passed to bind, cast to LinearLayout; getRoot returns it.
     */
    @NonNull
    public final LinearLayout rootView;
    /**
     * From R.id.job_module; jobContainer below comes from R.id.jobs.
     */
    @NonNull
    public final LinearLayout jobLayout;
    @NonNull
    public final LinearLayout jobContainer;
    @NonNull
    public final LinearLayout signatureLayout;
    /**
     * From R.id.msg_signature; signatureLayout below comes from R.id.view_signature_layout.
     */
    @NonNull
    public final TextView signatureText;

    /**
     * Parameter order follows the lookup order in bind, not the field order. The two job sections come
     * before phoneItem, signatureText and dutyItem, and signatureLayout is last. Many parameters
     * share a type, so a swapped argument still compiles; keep bind's call in step when adding or
     * moving one.
     */
    public LayoutProfileBinding(@NonNull LinearLayout linearLayout, @NonNull ImageView imageView, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding2, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding3, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding4, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding5, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding6, @NonNull LayoutProfileJobInfoItemBinding layoutProfileJobInfoItemBinding, @NonNull LayoutProfileJobInfoItemBinding layoutProfileJobInfoItemBinding2, @NonNull LayoutProfileJobInfoItemBinding layoutProfileJobInfoItemBinding3, @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding7, @NonNull TextView textView, @NonNull LayoutProfilePersonalInfoItemBinding layoutProfilePersonalInfoItemBinding8, @NonNull LinearLayout linearLayout4) {
        // Each argument is stored as given, with no lookup or check, so code calling this
        // constructor directly must supply matching views itself.
        this.rootView = linearLayout;
        this.textJobAdd = imageView;
        this.birthdayItem = layoutProfilePersonalInfoItemBinding;
        this.departmentItem = layoutProfilePersonalInfoItemBinding2;
        this.educationItem = layoutProfilePersonalInfoItemBinding3;
        this.emailItem = layoutProfilePersonalInfoItemBinding4;
        this.formalTimeItem = layoutProfilePersonalInfoItemBinding5;
        this.joinTimeItem = layoutProfilePersonalInfoItemBinding6;
        this.jobInfo1 = layoutProfileJobInfoItemBinding;
        this.jobInfo2 = layoutProfileJobInfoItemBinding2;
        this.jobInfo3 = layoutProfileJobInfoItemBinding3;
        this.jobLayout = linearLayout2;
        this.jobContainer = linearLayout3;
        this.phoneItem = layoutProfilePersonalInfoItemBinding7;
        this.signatureText = textView;
        this.dutyItem = layoutProfilePersonalInfoItemBinding8;
        this.signatureLayout = linearLayout4;
    }

    /**
     * Each if nests the next, so the first null result skips straight to the throw with i still
     * set to the ID of that lookup; a binding is returned only when the whole chain succeeds.
     */
    @NonNull
    public static LayoutProfileBinding bind(@NonNull View view) {
        // Declared before the if so it can be assigned inside the condition.
        View personalInfoView1;
        int i = R.id.add_job;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        // The assignment inside the condition keeps i in step even though the add-job check and the
        // first row lookup share one if.
        if (imageView != null && (personalInfoView1 = ViewBindings.findChildViewById(view, (i = R.id.birthday))) != null) {
            // Each row is bound the moment it is found, so a row lacking one of its own children
            // throws from the nested bind, naming that inner ID, before any later outer lookup
            // runs; for example, a department row without R.id.label fails there even though
            // R.id.add_job and R.id.birthday were found.
            LayoutProfilePersonalInfoItemBinding bind = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView1);
            i = R.id.department;
            View personalInfoView2 = ViewBindings.findChildViewById(view, i);
            if (personalInfoView2 != null) {
                LayoutProfilePersonalInfoItemBinding bind2 = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView2);
                i = R.id.education;
                View personalInfoView3 = ViewBindings.findChildViewById(view, i);
                if (personalInfoView3 != null) {
                    LayoutProfilePersonalInfoItemBinding bind3 = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView3);
                    i = R.id.email;
                    View personalInfoView4 = ViewBindings.findChildViewById(view, i);
                    if (personalInfoView4 != null) {
                        LayoutProfilePersonalInfoItemBinding bind4 = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView4);
                        i = R.id.formal_hire_date;
                        View personalInfoView5 = ViewBindings.findChildViewById(view, i);
                        if (personalInfoView5 != null) {
                            LayoutProfilePersonalInfoItemBinding bind5 = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView5);
                            i = R.id.hire_date;
                            View personalInfoView6 = ViewBindings.findChildViewById(view, i);
                            if (personalInfoView6 != null) {
                                LayoutProfilePersonalInfoItemBinding bind6 = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView6);
                                i = R.id.job1;
                                // The three job-info IDs are consecutive, from R.id.job1 to
                                // R.id.job3, and map to jobInfo1 to jobInfo3 in that order.
                                View jobInfoView1 = ViewBindings.findChildViewById(view, i);
                                if (jobInfoView1 != null) {
                                    LayoutProfileJobInfoItemBinding bind7 = LayoutProfileJobInfoItemBinding.bind(jobInfoView1);
                                    i = R.id.job2;
                                    View jobInfoView2 = ViewBindings.findChildViewById(view, i);
                                    if (jobInfoView2 != null) {
                                        LayoutProfileJobInfoItemBinding bind8 = LayoutProfileJobInfoItemBinding.bind(jobInfoView2);
                                        i = R.id.job3;
                                        View jobInfoView3 = ViewBindings.findChildViewById(view, i);
                                        if (jobInfoView3 != null) {
                                            LayoutProfileJobInfoItemBinding bind9 = LayoutProfileJobInfoItemBinding.bind(jobInfoView3);
                                            i = R.id.job_module;
                                            // The first LinearLayout found becomes jobLayout and
                                            // the next jobContainer. The final lookup becomes
                                            // signatureLayout.
                                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                            if (linearLayout != null) {
                                                i = R.id.jobs;
                                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                                if (linearLayout2 != null) {
                                                    i = R.id.mobile;
                                                    View personalInfoView7 = ViewBindings.findChildViewById(view, i);
                                                    if (personalInfoView7 != null) {
                                                        LayoutProfilePersonalInfoItemBinding bind10 = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView7);
                                                        i = R.id.msg_signature;
                                                        // Unlike the rows, the signature text is kept as a
                                                        // plain TextView rather than wrapped in an item
                                                        // binding.
                                                        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                                                        if (textView != null) {
                                                            i = R.id.post;
                                                            View personalInfoView8 = ViewBindings.findChildViewById(view, i);
                                                            if (personalInfoView8 != null) {
                                                                LayoutProfilePersonalInfoItemBinding bind11 = LayoutProfilePersonalInfoItemBinding.bind(personalInfoView8);
                                                                i = R.id.view_signature_layout;
                                                                LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                                                if (linearLayout3 != null) {
                                                                    // Arguments follow lookup order: bind10 is the
                                                                    // mobile row and bind11 the post row, which the
                                                                    // constructor stores as phoneItem and dutyItem.
                                                                    return new LayoutProfileBinding((LinearLayout) view, imageView, bind, bind2, bind3, bind4, bind5, bind6, bind7, bind8, bind9, linearLayout, linearLayout2, bind10, textView, bind11, linearLayout3);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed lookup; getResourceName turns i into its resource name, so the
        // message shows the ID's name rather than its integer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
