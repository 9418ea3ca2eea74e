/*
 * Shows one airplane-ticket OCR result for viewing or correction. start passes the entity and a
 * mode; injectDependencies reads them back. onCreate then fills the amount, number, date, name,
 * start and destination fields. Unless the mode is 0, it disables those fields and hides the save
 * button. It loads the picture from a local path or by uuid. Saving goes through a confirmation
 * dialog to submitInvoice, which writes the edited text back into the same entity and stops at the
 * first empty field. Otherwise it sends the entity through InvoiceManager and closes on success.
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
import cn.syrorix.im.component.invoice.entity.InvoiceAirPlaneInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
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

public class InvoiceAirPlaneInfoActivity extends InvoiceBaseInfoActivity {

    @BindView(R.id.view_invoice_expand)
    public ExpandLayout mExpandLayout;
    @BindView(R.id.view_invoice_bottom_more)
    public TextView mMoreExpandTv;
    @BindView(R.id.view_invoice_pic)
    public ImageView mPicView;
    @BindView(R.id.view_invoice_save_bt)
    public View mInvoiceSaveBt;
    // 发票金额
    @BindView(R.id.view_invoice_money_tv)
    public EditText mAmountEdit;
    // 姓名
    @BindView(R.id.view_invoice_name_tv)
    public EditText mNameEdit;
    // 起始地
    @BindView(R.id.view_invoice_start_tv)
    public EditText mStartEdit;
    // 目的地
    @BindView(R.id.view_invoice_end_tv)
    public EditText mEndEdit;
    // 发票号码
    @BindView(R.id.view_invoice_number_tv)
    public EditText mNoEdit;
    @BindView(R.id.view_invoice_date_tv)
    public TextView mDateEdit;
    /**
     * Changed in place: submitInvoice overwrites its base and specific values with the field text
     * before validating, so a rejected save still leaves the edits in this object.
     */
    public InvoiceOcrEntity<InvoiceAirPlaneInfo> invoiceEntity;
    public static final String EXTRA_INVOICE_ENTITY = "extra_entity";
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * The new-task flag is needed because Android refuses to start an activity from a non-activity
     * context without it.
     */
    public static void start(InvoiceOcrEntity<InvoiceAirPlaneInfo> entity, int type) {
        final Intent intent = new ActivityBuilder(InvoiceAirPlaneInfoActivity.class).buildIntent();
        intent.putExtra(EXTRA_INVOICE_ENTITY, entity);
        intent.putExtra(EXTRA_TYPE, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // started from the application context
        AppUtils.getAppContext().startActivity(intent);
    }

    // 0 为可编辑模式
    public int extraType = 0;
    /**
     * onCreate dereferences invoiceEntity right after super.onCreate, so this must have run by
     * then and the extra must be present. A missing mode extra defaults to 0, which is editable.
     */
    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        invoiceEntity = (InvoiceOcrEntity<InvoiceAirPlaneInfo>) intent.getSerializableExtra(EXTRA_INVOICE_ENTITY);
        extraType = intent.getIntExtra(EXTRA_TYPE, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492937);
        setTitle("发票详情");
        // The amount is parsed and reformatted with 0.0 as the fallback: "123.23" stays "123.23",
        // "12" becomes "12.0", and unparsable text becomes "0.0". Base and specific must both be
        // non-null here.
        mAmountEdit.setText(String.valueOf(NumberUtils.parseDouble(invoiceEntity.getBase().getAmount(),0.0)));
        mNoEdit.setText(invoiceEntity.getBase().getNum());
        mDateEdit.setText(invoiceEntity.getBase().getDate());
        mNameEdit.setText(invoiceEntity.getSpecific().getName());
        mStartEdit.setText(invoiceEntity.getSpecific().getFrom());
        mEndEdit.setText(invoiceEntity.getSpecific().getTo());

        // setSelection with the text length puts each cursor after its prefilled text; empty
        // fields are skipped.
        if (!StringUtils.isEmpty(mAmountEdit.getText().toString())) mAmountEdit.setSelection(mAmountEdit.getText().toString().length());
        if (!StringUtils.isEmpty(mNoEdit.getText().toString())) mNoEdit.setSelection(mNoEdit.getText().toString().length());
        if (!StringUtils.isEmpty(mNameEdit.getText().toString())) mNameEdit.setSelection(mNameEdit.getText().toString().length());
        if (!StringUtils.isEmpty(mStartEdit.getText().toString())) mStartEdit.setSelection(mStartEdit.getText().toString().length());
        if (!StringUtils.isEmpty(mEndEdit.getText().toString())) mEndEdit.setSelection(mEndEdit.getText().toString().length());

        mAmountEdit.setEnabled(extraType == 0);
        mNoEdit.setEnabled(extraType == 0);
        // A disabled view does not fire its click listener, so in read-only mode tapping the date
        // opens nothing.
        mDateEdit.setEnabled(extraType == 0);

        mNameEdit.setEnabled(extraType == 0);
        mStartEdit.setEnabled(extraType == 0);
        mEndEdit.setEnabled(extraType == 0);

        // Tapping the date calls showCalendarDialog; onDateSelect below writes a picked date into
        // this view.
        mDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog();
            }
        });

        mInvoiceSaveBt.setVisibility(extraType == 0 ? View.VISIBLE : View.GONE);

        // Starts collapsed; the listener swaps the arrow icon and the label on each toggle.
        mExpandLayout.initExpand(false, 1);
        mExpandLayout.setOnToggleExpandListener(new ExpandLayout.OnToggleExpandListener() {
            @Override
            public void onToggleExpand(boolean opening) {
                if (opening) {
                    // setCompoundDrawables draws nothing without bounds, unlike its
                    // WithIntrinsicBounds variant, so the bounds are set to the drawable's minimum
                    // size first.
                    Drawable drawable = ResourcesUtil.getDrawable(2131232763);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    mMoreExpandTv.setCompoundDrawables(drawable, null,null, null);
                    mMoreExpandTv.setText("收起");
                } else {
                    Drawable drawable = ResourcesUtil.getDrawable(2131232760);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    mMoreExpandTv.setCompoundDrawables(drawable, null,null, null);
                    mMoreExpandTv.setText("显示更多");
                }
            }
        });
        // A non-empty local path is loaded directly; otherwise the image is looked up by the
        // entity uuid.
        if (!StringUtils.isEmpty(invoiceEntity.getLocPicPath())) {
            Glide.with(this).load(invoiceEntity.getLocPicPath()).into(mPicView);
        } else {
            InvoiceManager.getInstance().loadImage(invoiceEntity.getUuid(),mPicView);
        }
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @OnClick(R.id.view_invoice_save_bt)
    public void saveInvoice() {
        // Nothing is sent unless the user confirms; the negative button just closes the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.tip_title)
                .content("确认提交保存发票信息？")
                .positiveText(R.string.commit)
                .positiveColor(ResourcesUtil
                        .getColor(R.color.primary))
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> confirmSave(this)).show();
    }

    @OnClick(R.id.view_invoice_bottom_layout)
    public void toggleExpand() {
        mExpandLayout.toggleExpand();
    }

    @OnClick(R.id.view_invoice_pic)
    public void showPicture() {
        final ArrayList<String> datas = new ArrayList<>();
        final String event = !StringUtils.isEmpty(invoiceEntity.getLocPicPath()) ? "file://" + invoiceEntity.getLocPicPath() : InvoiceManager.getInstance().getImageUrl(invoiceEntity.getUuid());
        datas.add(event);
        new ActivityBuilder(GLPictureBrowseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putListExtra("extra_source", datas)
                .putIntExtra("extra_position", 0)
                .start();
    }

    /**
     * Stores the picked date string as-is; neither this nor submitInvoice checks its format, only
     * whether it is empty.
     */
    @Override
    public void onDateSelect(String selectDate) {
        mDateEdit.setText(selectDate);
    }

    @Override
    public boolean canEditDate() {
        return extraType == 0;
    }

    @Override
    public String getInvoiceDate() {
        return mDateEdit.getText().toString();
    }

    /**
     * Copies every field into the entity before checking anything. It then validates in a fixed
     * order: amount, number, date, name, start, destination. The first empty one gets a toast and
     * the method returns without a request. The amount is saved as typed, not reparsed.
     */
    public final void submitInvoice() {

        invoiceEntity.getBase().setAmount(mAmountEdit.getText().toString());
        invoiceEntity.getBase().setNum(mNoEdit.getText().toString());
        invoiceEntity.getBase().setDate(mDateEdit.getText().toString());
        invoiceEntity.getSpecific().setName(mNameEdit.getText().toString());
        invoiceEntity.getSpecific().setFrom(mStartEdit.getText().toString());
        invoiceEntity.getSpecific().setTo(mEndEdit.getText().toString());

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

        // Bound to DESTROY, so the stream ends when the screen is destroyed and a late response no
        // longer reaches onNext. onStart shows the wait dialog, onNext confirms and closes the
        // screen, and onCompleted hides the dialog.
        InvoiceManager.getInstance().saveInvoice(invoiceEntity,
                InvoiceType.PLAIN)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
            @Override
            public void onNext(NoBodyEntity noBodyEntity) {
                super.onNext(noBodyEntity);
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

    /**
     * Static entry point used by the dialog callback; it only forwards to submitInvoice on the
     * given activity.
     */
    public static void confirmSave(InvoiceAirPlaneInfoActivity activity) {
        activity.submitInvoice();

    }
}
