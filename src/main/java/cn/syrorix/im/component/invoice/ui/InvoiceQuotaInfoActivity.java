/*
 * Shows one recognized quota invoice for review and, when the edit flag allows it, for correction
 * and saving. The entity and flag travel through the intent built in start and are read back in
 * injectDependencies. onCreate prefills the amount, number and code, disables them and hides save
 * when editing is off, and shows the picture from a local file or by uuid. After the user confirms
 * in a dialog, saveInvoiceInfo copies the fields into invoiceEntity, rejects any empty value, and
 * submits the entity as InvoiceType.QUOTA, finishing the screen when the server answers.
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

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.ui.activity.GLPictureBrowseActivity;
import cn.syrorix.im.component.invoice.InvoiceManager;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceQuotaInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceType;

import com.afollestad.materialdialogs.DialogAction;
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

public class InvoiceQuotaInfoActivity extends ToolbarActivity {

    @BindView(R.id.expand_layout)
    public ExpandLayout mExpandLayout;
    @BindView(R.id.more_tv)
    public TextView mMoreExpandTv;
    @BindView(R.id.invoice_pic_iv)
    public ImageView mPicView;
    @BindView(R.id.invoice_save)
    public View mInvoiceSaveBt;
    @BindView(R.id.invoice_amount_et)
    public EditText mAmountEdit;
    @BindView(R.id.invoice_no_et)
    public EditText mNoEdit;
    @BindView(R.id.invoice_code_et)
    public EditText mCodeEdit;
    /** 识别或者用户已经编辑后的结果 */
    public InvoiceOcrEntity<InvoiceQuotaInfo> invoiceEntity;
    /** 发票是否可编辑，0：表示页面可编辑，1：表示不可编辑 */
    public int invoiceType = 0;

    @Override
    public boolean showShadow() {
        return false;
    }

    /**
     * The extra keys must stay in step with injectDependencies, and the entity is attached as a
     * Serializable extra.
     */
    public static void start(InvoiceOcrEntity<InvoiceQuotaInfo> invoiceEntity, int invoiceType) {
        Intent activity = new ActivityBuilder(InvoiceQuotaInfoActivity.class).buildIntent();
        activity.putExtra("extra_entity", invoiceEntity);
        activity.putExtra("extra_type", invoiceType);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // started from the application context
        AppUtils.getAppContext().startActivity(activity);
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // If the entity extra is absent this is null, and onCreate uses it straight away, so open
        // the screen through start.
        invoiceEntity = (InvoiceOcrEntity<InvoiceQuotaInfo>) intent.getSerializableExtra("extra_entity");
        // The default 0 leaves the screen editable.
        invoiceType = intent.getIntExtra("extra_type", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_activity_invoice_detail_quota_info);
        setTitle("发票详情");
        // The amount goes through a double parse, with 0.0 passed as the default, and
        // String.valueOf. A stored "8" is shown as "8.0", so this field is never empty after this
        // line.
        mAmountEdit.setText(String.valueOf(NumberUtils.parseDouble(invoiceEntity.getBase().getAmount(), 0.0d)));
        mNoEdit.setText(invoiceEntity.getBase().getNum());
        mCodeEdit.setText(invoiceEntity.getBase().getCode());
        // The cursor of each non-empty field is placed after its text, so edits continue the
        // prefilled value.
        if (!StringUtils.isEmpty(mAmountEdit.getText().toString())) {
            mAmountEdit.setSelection(mAmountEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mNoEdit.getText().toString())) {
            mNoEdit.setSelection(mNoEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mCodeEdit.getText().toString())) {
            mCodeEdit.setSelection(mCodeEdit.getText().toString().length());
        }
        // Editing is on only for invoiceType 0. Any other value disables the inputs and hides the
        // save button, which is the only way into saveInvoice.
        mAmountEdit.setEnabled(invoiceType == 0);
        mNoEdit.setEnabled(invoiceType == 0);
        mCodeEdit.setEnabled(invoiceType == 0);
        mInvoiceSaveBt.setVisibility(invoiceType == 0 ? View.VISIBLE :View.GONE);
        mExpandLayout.initExpand(false, 1);
        mExpandLayout.setOnToggleExpandListener(new ExpandLayout.OnToggleExpandListener() {
            @Override
            public void onToggleExpand(boolean expanded) {
                if (expanded) {
                    // Bounds are set from the minimum size because setCompoundDrawables shows a
                    // drawable only within its bounds.
                    Drawable up = ResourcesUtil.getDrawable(cn.com.obmenix.pm.R.drawable.ic_arrow_up);
                    up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                    mMoreExpandTv.setCompoundDrawables(up, null, null, null);
                    mMoreExpandTv.setText("收起");
                } else {
                    Drawable down = ResourcesUtil.getDrawable(cn.com.obmenix.pm.R.drawable.ic_arrow_down);
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    mMoreExpandTv.setCompoundDrawables(down, null, null, null);
                    mMoreExpandTv.setText("显示更多");
                }
            }
        });
        // A local picture path takes precedence; otherwise InvoiceManager fetches the image by
        // uuid.
        if (!StringUtils.isEmpty(invoiceEntity.getLocPicPath())) {
            Glide.with(this).load(invoiceEntity.getLocPicPath()).into(mPicView);
        }else {
            InvoiceManager.getInstance().loadImage(invoiceEntity.getUuid(), mPicView);
        }
    }

    @OnClick(R.id.more_rl)
    public void toggleExpand() {
        mExpandLayout.toggleExpand();
    }

    @OnClick(R.id.invoice_pic_iv)
    public void showPicture() {
        ArrayList<String> imagesLs = new ArrayList<>();
        imagesLs.add(StringUtils.isEmpty(invoiceEntity.getLocPicPath())?
                InvoiceManager.getInstance().getImageUrl(invoiceEntity.getUuid()):"file://"+invoiceEntity.getLocPicPath());
        new ActivityBuilder(GLPictureBrowseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putStringArrayListExtra("extra_source", imagesLs)
                .set("extra_position", 0).start();
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @OnClick(R.id.invoice_save)
    public void saveInvoice() {
        // Nothing is saved unless the positive button is pressed; cancelling changes nothing.
        new MaterialDialog.Builder(this)
                .title(R.string.get_prompt_str)
                .content("确认提交保存发票信息？")
                .positiveText(R.string.get_ok_str)
                .positiveColor(ResourcesUtil.getColor(R.color.material_blue_500))
                .negativeText(R.string.get_cancel_str)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        performSave(InvoiceQuotaInfoActivity.this);
                    }
                })
                .show();
    }

    public final void saveInvoiceInfo() {
        // The edits are copied into invoiceEntity before they are validated, so the entity
        // reflects the fields even when the save is refused.
        invoiceEntity.getBase().setAmount(mAmountEdit.getText().toString());
        invoiceEntity.getBase().setNum(mNoEdit.getText().toString());
        invoiceEntity.getBase().setCode(mCodeEdit.getText().toString());
        // Validation order is amount, number, code, and the first empty one ends the attempt with
        // its prompt. With amount and number filled but code empty, only the code prompt appears
        // and no request is made.
        if (StringUtils.isEmpty(invoiceEntity.getBase().getAmount())) {
            toastMessage("请输入发票金额");
            return;
        }
        if (StringUtils.isEmpty(invoiceEntity.getBase().getNum())) {
            toastMessage("请输入发票号码");
            return;
        }
        if (StringUtils.isEmpty(invoiceEntity.getBase().getCode())) {
            toastMessage("请输入发票代码");
            return;
        }
        // The request is unsubscribed on the activity's DESTROY event. The wait dialog opens in
        // onStart and closes in onCompleted, and onNext reports success and closes the screen.
        InvoiceManager.getInstance().saveInvoice(invoiceEntity, InvoiceType.QUOTA)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog("正在保存...");
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);
                        toastMessage("保存成功");
                        finish();
                    }
                });
    }

    /** 确认对话框回调中调用，校验并提交发票信息 */
    public static void performSave(InvoiceQuotaInfoActivity activity) {
        activity.saveInvoiceInfo();
    }
}
