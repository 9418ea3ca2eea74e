/*
 * Shows one OCR-recognized train ticket invoice, lets the user correct it and submits it to
 * InvoiceManager as a TRAIN invoice. start puts the entity and an integer mode into the intent,
 * injectDependencies reads them back, and onCreate fills the form from the entity's base fields
 * and its passenger name, origin and destination. Only mode 0 enables the text fields, shows the
 * save button and reports the date as editable. Saving goes saveInvoice dialog, confirmSave,
 * submitInvoice, which writes the form into the same entity, checks six required fields and sends
 * it.
 */
package cn.syrorix.im.component.invoice.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.ui.activity.GLPictureBrowseActivity;
import cn.syrorix.im.component.invoice.InvoiceManager;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceTrainInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.common.http.RxHttpSubscriber;
import com.common.view.expand.ExpandLayout;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.ArrayList;

import retrofit2.converter.gson.NoBodyEntity;

public class InvoiceTrainInfoActivity extends InvoiceBaseInfoActivity {

    /**
     * The entity goes in as a Serializable extra under extra_entity and type under extra_type;
     * injectDependencies reads the same keys back, so both places must change together.
     */
    public static void start(InvoiceOcrEntity<InvoiceTrainInfo> entity, int type) {
        Intent intent = new ActivityBuilder(InvoiceTrainInfoActivity.class)
                .buildIntent();
        intent.putExtra("extra_entity", entity);
        intent.putExtra("extra_type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // started from the application context
        AppUtils.getAppContext().startActivity(intent);
    }

    @BindView(R.id.view_invoice_pic)
    public ImageView mPicView;
    @BindView(R.id.view_invoice_expand)
    public ExpandLayout  mExpandLayout;
    @BindView(R.id.view_invoice_bottom_more)
    public TextView  mMoreExpandTv;
    @BindView(R.id.view_invoice_money_tv)
    public EditText mAmountEdit;
    @BindView(R.id.view_invoice_number_tv)
    public EditText mNoEdit;
    @BindView(R.id.view_invoice_date_tv)
    public TextView  mDateEdit;
    @BindView(R.id.view_invoice_name_tv)
    public EditText mNameEdit;
    @BindView(R.id.view_invoice_start_tv)
    public EditText mStartEdit;
    @BindView(R.id.view_invoice_end_tv)
    public EditText mEndEdit;
    @BindView(R.id.view_invoice_save_bt)
    public View mInvoiceSaveBt;
    /**
     * Shared by every step: set from the intent, shown in onCreate, overwritten from the form in
     * submitInvoice and then sent.
     */
    public InvoiceOcrEntity<InvoiceTrainInfo> invoiceEntity;
    // 0 means the invoice can be edited and saved
    public int invoiceType = 0;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // A missing extra gives null, and onCreate dereferences it at once, so this screen must
        // always be opened through start with an entity.
        invoiceEntity = (InvoiceOcrEntity<InvoiceTrainInfo>) intent.getSerializableExtra("extra_entity");
        // Without the extra the mode is 0, so the form opens editable.
        invoiceType = intent.getIntExtra("extra_type", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492945);
        setTitle("发票详情");
        // The amount is parsed with 0d as the fallback and printed back, so "35" shows as "35.0".
        // The field is never empty after this, so the amount check in submitInvoice only fires if
        // the user clears it.
        mAmountEdit.setText(String.valueOf(NumberUtils.parseDouble(invoiceEntity.getBase().getAmount(), 0d)));
        mNoEdit.setText(invoiceEntity.getBase().getNum());
        mDateEdit.setText(invoiceEntity.getBase().getDate());

        mNameEdit.setText(invoiceEntity.getSpecific().getName());
        mStartEdit.setText(invoiceEntity.getSpecific().getFrom());
        mEndEdit.setText(invoiceEntity.getSpecific().getTo());

        // Each non-empty field gets its cursor placed after the prefilled text so typing appends.
        if (!StringUtils.isEmpty(mAmountEdit.getText().toString())) {
            mAmountEdit.setSelection(mAmountEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mNoEdit.getText().toString())) {
            mNoEdit.setSelection(mNoEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mNameEdit.getText().toString())) {
            mNameEdit.setSelection(mNameEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mStartEdit.getText().toString())) {
            mStartEdit.setSelection(mStartEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mEndEdit.getText().toString())) {
            mEndEdit.setSelection(mEndEdit.getText().toString().length());
        }

        // Editing is enabled only in mode 0; the save button follows the same rule.
        mAmountEdit.setEnabled(invoiceType == 0);
        mNoEdit.setEnabled(invoiceType == 0);
        mNameEdit.setEnabled(invoiceType == 0);
        mStartEdit.setEnabled(invoiceType == 0);
        mEndEdit.setEnabled(invoiceType == 0);
        mInvoiceSaveBt.setVisibility(invoiceType == 0 ? View.VISIBLE : View.GONE);

        // The date view is clickable in every mode and always calls showCalendarDialog;
        // canEditDate carries its read-only rule.
        mDateEdit.setOnClickListener(view -> showCalendarDialog());
        // Starts collapsed; the listener keeps the toggle's icon and its label ("collapse" or
        // "show more") matched to the state.
        mExpandLayout.initExpand(false, 1);
        mExpandLayout.setOnToggleExpandListener(isExpand -> {
            if (isExpand) {
                Drawable drawable = ResourcesUtil.getDrawable(2131232763);
                // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
                // minimum size first; with empty bounds the icon would not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mMoreExpandTv.setCompoundDrawables(drawable,null,null,null);
                mMoreExpandTv.setText("收起");
            } else {
                Drawable drawable = ResourcesUtil.getDrawable(2131232760);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mMoreExpandTv.setCompoundDrawables(drawable,null,null,null);
                mMoreExpandTv.setText("显示更多");
            }
        });

        // A local picture is loaded from its path; otherwise InvoiceManager loads the image for
        // the uuid.
        if (!StringUtils.isEmpty(invoiceEntity.getLocPicPath())) {
            Glide.with(this).load(invoiceEntity.getLocPicPath()).into(mPicView);
        } else {
            InvoiceManager.getInstance().loadImage(invoiceEntity.getUuid(), mPicView);
        }
    }

    @OnClick(R.id.view_invoice_bottom_layout)
    public void toggleExpand() {
        mExpandLayout.toggleExpand();
    }

    /**
     * Receives the date chosen in the calendar dialog; getInvoiceDate and submitInvoice both read
     * it back from this view.
     */
    @Override
    public void onDateSelect(String date) {
        mDateEdit.setText(date);
    }

    @Override
    public String getInvoiceDate() {
        return mDateEdit.getText().toString();
    }

    /**
     * Same mode-0 rule as the enabled fields.
     */
    @Override
    public boolean canEditDate() {
        return invoiceType == 0;
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @OnClick(R.id.view_invoice_save_bt)
    public void saveInvoice() {
        // Submission waits for the positive button; the negative button has no callback.
        new MaterialDialog.Builder(this)
                .title(R.string.tip_title)
                .content("确认提交保存发票信息？")
                .positiveText(R.string.commit)
                .positiveColor(ResourcesUtil.getColor(R.color.primary))
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> confirmSave(InvoiceTrainInfoActivity.this))
                .show();
    }

    @OnClick(R.id.view_invoice_pic)
    public void showPicture() {
        ArrayList<String> sources = new ArrayList<>();
        if (!StringUtils.isEmpty(invoiceEntity.getLocPicPath())) {
            sources.add("file://" + invoiceEntity.getLocPicPath());
        } else {
            sources.add(InvoiceManager.getInstance().getImageUrl(invoiceEntity.getUuid()));
        }
        int position = 0;

        new ActivityBuilder(GLPictureBrowseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putStringArrayListExtra("extra_source", sources)
                .set("extra_position", position)
                .start();
    }

    /**
     * Static bridge from the dialog's positive callback to submitInvoice on the given screen.
     */
    public static void confirmSave(InvoiceTrainInfoActivity invoiceTrainInfoActivity) {
        invoiceTrainInfoActivity.submitInvoice();
    }

    public final void submitInvoice() {
        // All form values are written into the entity before any check, so even a rejected attempt
        // leaves the typed values there.
        invoiceEntity.getBase().setAmount(mAmountEdit.getText().toString());
        invoiceEntity.getBase().setNum(mNoEdit.getText().toString());
        invoiceEntity.getBase().setDate(mDateEdit.getText().toString());
        invoiceEntity.getSpecific().setName(mNameEdit.getText().toString());
        invoiceEntity.getSpecific().setFrom(mStartEdit.getText().toString());
        invoiceEntity.getSpecific().setTo(mEndEdit.getText().toString());

        // Checks run in the order amount, number, date, name, origin, destination. The first empty
        // one is reported by a toast and the method returns without sending.
        if (StringUtils.isEmpty(invoiceEntity.getBase().getAmount())) {
            toastMessage("请输入发票金额");
            return;
        }
        if (StringUtils.isEmpty(invoiceEntity.getBase().getNum())) {
            toastMessage("请输入发票号码");
            return;
        }

        if (StringUtils.isEmpty(invoiceEntity.getBase().getDate())) {
            toastMessage("请输入发票时间");
            return;
        }

        if (StringUtils.isEmpty(invoiceEntity.getSpecific().getName())) {
            toastMessage("请输入姓名");
            return;
        }

        if (StringUtils.isEmpty(invoiceEntity.getSpecific().getFrom())) {
            toastMessage("请输入起始地");
            return;
        }
        if (StringUtils.isEmpty(invoiceEntity.getSpecific().getTo())) {
            toastMessage("请输入目的地");
            return;
        }
        // Binding to DESTROY stops callbacks once the screen is gone. onStart shows the wait
        // dialog, onNext toasts success and finishes the screen, and onCompleted hides the dialog.
        InvoiceManager.getInstance().saveInvoice(invoiceEntity, InvoiceType.TRAIN)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {

                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);
                        toastMessage("保存成功");
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog("正在保存...");
                    }
                });
    }
}
