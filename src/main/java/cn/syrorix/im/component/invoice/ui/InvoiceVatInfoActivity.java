/*
 * Shows a VAT invoice's recognised fields in an editable form, lets the user correct them, and
 * submits them. start packs an InvoiceOcrEntity and a type code into an intent, and
 * injectDependencies reads them back. onCreate relies on invoiceEntity already being set, copies
 * its base and specific parts into the views, and wires the before-tax recalculation, the date
 * picker, the expand toggle and the invoice image. invoiceType decides whether the form is
 * editable and whether the save button is shown. saveInvoice asks for confirmation, then
 * saveInvoiceInfo writes every field back into invoiceEntity, checks the required ones, sends it
 * through InvoiceManager and closes the screen on success.
 */
package cn.syrorix.im.component.invoice.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.ui.activity.GLPictureBrowseActivity;
import cn.syrorix.im.component.invoice.InvoiceManager;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceType;
import cn.syrorix.im.component.invoice.entity.InvoiceVatInfo;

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

public class InvoiceVatInfoActivity extends InvoiceBaseInfoActivity {
    /**
     * The extra keys written here must match the ones injectDependencies reads. The entity travels
     * as a Serializable extra, so the receiving side gets a deserialized object, not this
     * instance.
     */
    public static void start(InvoiceOcrEntity<InvoiceVatInfo> entity, int invoiceType) {
        Intent intent = new ActivityBuilder(InvoiceVatInfoActivity.class).buildIntent();
        intent.putExtra("extra_entity", entity);
        intent.putExtra("extra_type", invoiceType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // started from the application context
        AppUtils.getAppContext().startActivity(intent);
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        invoiceEntity = (InvoiceOcrEntity<InvoiceVatInfo>) intent.getSerializableExtra("extra_entity");
        invoiceType = intent.getIntExtra("extra_type", 0);
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @BindView(R.id.tv_title)
    public TextView mTitleTv;
    @BindView(R.id.et_invoice_amount_price)
    public EditText mAmountEdit;
    @BindView(R.id.et_invoice_tax)
    public EditText mTaxAmountEdit;
    @BindView(R.id.et_invoice_befor_tax)
    public TextView mBeforeTaxAmountTv;
    @BindView(R.id.et_invoice_mark)
    public EditText mMarkEdit;
    @BindView(R.id.et_invoice_no)
    public EditText mInvoiceNoEdit;
    @BindView(R.id.et_invoice_code)
    public EditText mInvoiceCodeEdit;
    @BindView(R.id.et_invoice_seller_name)
    public EditText mInvoiceSellerEdit;
    @BindView(R.id.et_invoice_seller_tax_id)
    public EditText mInvoiceSellerNoEdit;
    /**
     * Bound to the seller address view, and read and written as seller_addr in both onCreate and
     * saveInvoiceInfo.
     */
    @BindView(R.id.et_invoice_seller_address)
    public EditText mInvoiceSellerMobileEdit;
    @BindView(R.id.et_invoice_seller_bank)
    public EditText mInvoiceSellerBankEdit;
    @BindView(R.id.et_invoice_buyer_name)
    public EditText mInvoiceBuyerEdit;
    @BindView(R.id.et_invoice_buyer_tax_id)
    public EditText mInvoiceBuyerNoEdit;
    @BindView(R.id.et_invoice_check_code)
    public EditText mInvoiceBuyerCheckNoEdit;
    @BindView(R.id.layout_expand)
    public ExpandLayout mExpandLayout;
    @BindView(R.id.tv_more)
    public TextView mMoreExpandTv;
    @BindView(R.id.iv_invoice_pic)
    public ImageView mPicView;
    @BindView(R.id.tv_bt_save)
    public View mInvoiceSaveBt;
    /**
     * The date is a TextView, not an EditText, because it is set only from the calendar dialog or
     * from the entity.
     */
    @BindView(R.id.tv_invoice_date)
    public TextView mDateEdit;

    // 0 means the invoice can be edited and saved
    public int invoiceType = 0;

    /**
     * Shared by onCreate, which copies it into the views, and saveInvoiceInfo, which copies the
     * views back before submitting. Its base part holds amount, number, code and date, and its
     * specific part holds tax, seller and buyer details, check code and remark.
     */
    public InvoiceOcrEntity<InvoiceVatInfo> invoiceEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_vat_info);
        setTitle("发票详情");

        // Amount and tax are shown as parsed doubles with a default of 0d. String.valueOf on a
        // double always prints a decimal part, so "113" is shown as "113.0".
        mAmountEdit.setText(String.valueOf(NumberUtils.parseDouble(invoiceEntity.getBase().getAmount(), 0d)));
        mInvoiceNoEdit.setText(invoiceEntity.getBase().getNum());
        mInvoiceCodeEdit.setText(invoiceEntity.getBase().getCode());
        mTaxAmountEdit.setText(String.valueOf(NumberUtils.parseDouble(invoiceEntity.getSpecific().getTax(), 0d)));
        // Before-tax equals amount minus tax. For example, an amount of 113 and tax of 13 pass 100
        // to NumberUtils.formatMoney.
        mBeforeTaxAmountTv.setText(NumberUtils.formatMoney(
                NumberUtils.parseDouble(invoiceEntity.getBase().getAmount(), 0d)
                        - NumberUtils.parseDouble(invoiceEntity.getSpecific().getTax(), 0d)));
        // Both watchers recompute before-tax from the current text of both fields, not only the
        // one that changed, so editing either one keeps the figure consistent. Text that does not
        // parse counts through the 0d default: amount "113" with the tax field emptied gives 113
        // minus 0, passed to formatMoney.
        mAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBeforeTaxAmountTv.setText(NumberUtils.formatMoney(
                        NumberUtils.parseDouble(mAmountEdit.getText().toString(), 0d)
                                - NumberUtils.parseDouble(mTaxAmountEdit.getText().toString(), 0d)));
            }
        });
        // Same recomputation as the amount watcher, triggered by edits to the tax field.
        mTaxAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBeforeTaxAmountTv.setText(NumberUtils.formatMoney(
                        NumberUtils.parseDouble(mAmountEdit.getText().toString(), 0d)
                                - NumberUtils.parseDouble(mTaxAmountEdit.getText().toString(), 0d)));
            }
        });
        // These fields take the entity's strings as they are, with no parsing, so an empty or null
        // value simply leaves the field blank.
        mInvoiceSellerEdit.setText(invoiceEntity.getSpecific().getSeller());
        mInvoiceSellerNoEdit.setText(invoiceEntity.getSpecific().getSeller_num());
        mInvoiceSellerBankEdit.setText(invoiceEntity.getSpecific().getSeller_bank());
        mInvoiceSellerMobileEdit.setText(invoiceEntity.getSpecific().getSeller_addr());
        mInvoiceBuyerEdit.setText(invoiceEntity.getSpecific().getName());
        mInvoiceBuyerNoEdit.setText(invoiceEntity.getSpecific().getNum());
        mInvoiceBuyerCheckNoEdit.setText(invoiceEntity.getSpecific().getCheck_code());
        mMarkEdit.setText(invoiceEntity.getSpecific().getDesc());

        // Puts the cursor at the end of each prefilled field so that typing appends to the
        // recognised text. The empty check skips fields with no text, where position 0 is already
        // the end.
        if (!StringUtils.isEmpty(mAmountEdit.getText().toString())) {
            mAmountEdit.setSelection(mAmountEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceNoEdit.getText().toString())) {
            mInvoiceNoEdit.setSelection(mInvoiceNoEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceCodeEdit.getText().toString())) {
            mInvoiceCodeEdit.setSelection(mInvoiceCodeEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mTaxAmountEdit.getText().toString())) {
            mTaxAmountEdit.setSelection(mTaxAmountEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceNoEdit.getText().toString())) {
            mInvoiceNoEdit.setSelection(mInvoiceNoEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceCodeEdit.getText().toString())) {
            mInvoiceCodeEdit.setSelection(mInvoiceCodeEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceSellerEdit.getText().toString())) {
            mInvoiceSellerEdit.setSelection(mInvoiceSellerEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceSellerNoEdit.getText().toString())) {
            mInvoiceSellerNoEdit.setSelection(mInvoiceSellerNoEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceSellerBankEdit.getText().toString())) {
            mInvoiceSellerBankEdit.setSelection(mInvoiceSellerBankEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceSellerMobileEdit.getText().toString())) {
            mInvoiceSellerMobileEdit.setSelection(mInvoiceSellerMobileEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceBuyerEdit.getText().toString())) {
            mInvoiceBuyerEdit.setSelection(mInvoiceBuyerEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceBuyerNoEdit.getText().toString())) {
            mInvoiceBuyerNoEdit.setSelection(mInvoiceBuyerNoEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mInvoiceBuyerCheckNoEdit.getText().toString())) {
            mInvoiceBuyerCheckNoEdit.setSelection(mInvoiceBuyerCheckNoEdit.getText().toString().length());
        }
        if (!StringUtils.isEmpty(mMarkEdit.getText().toString())) {
            mMarkEdit.setSelection(mMarkEdit.getText().toString().length());
        }
        // Any invoiceType other than 0 makes the form read-only. Every text field is disabled, and
        // the save button is set to GONE so it also takes no space. The date view is not disabled
        // here; canEditDate gives it the same condition.
        mAmountEdit.setEnabled(invoiceType == 0);
        mInvoiceNoEdit.setEnabled(invoiceType == 0);
        mInvoiceCodeEdit.setEnabled(invoiceType == 0);
        mTaxAmountEdit.setEnabled(invoiceType == 0);
        mBeforeTaxAmountTv.setEnabled(invoiceType == 0);
        mInvoiceSellerEdit.setEnabled(invoiceType == 0);
        mInvoiceSellerNoEdit.setEnabled(invoiceType == 0);
        mInvoiceSellerBankEdit.setEnabled(invoiceType == 0);
        mInvoiceSellerMobileEdit.setEnabled(invoiceType == 0);
        mInvoiceBuyerEdit.setEnabled(invoiceType == 0);
        mInvoiceBuyerNoEdit.setEnabled(invoiceType == 0);
        mInvoiceBuyerCheckNoEdit.setEnabled(invoiceType == 0);
        mMarkEdit.setEnabled(invoiceType == 0);
        mInvoiceSaveBt.setVisibility(invoiceType == 0 ? View.VISIBLE : View.GONE);
        mDateEdit.setText(invoiceEntity.getBase().getDate());
        // The date is picked through showCalendarDialog rather than typed. onDateSelect writes a
        // chosen date string back into this view.
        mDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog();
            }
        });
        // The section starts collapsed. The listener swaps the icon and label on every toggle.
        // setBounds is required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable that has no bounds.
        mExpandLayout.initExpand(false, 1);
        mExpandLayout.setOnToggleExpandListener(new ExpandLayout.OnToggleExpandListener() {

            @Override
            public void onToggleExpand(boolean expand) {
                if (expand) {
                    Drawable drawable = ResourcesUtil.getDrawable(R.drawable.icon_double_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mMoreExpandTv.setCompoundDrawables(drawable, null, null, null);
                    mMoreExpandTv.setText("收起");
                } else {
                    Drawable drawable = ResourcesUtil.getDrawable(R.drawable.icon_double_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mMoreExpandTv.setCompoundDrawables(drawable, null, null, null);
                    mMoreExpandTv.setText("显示更多");
                }
            }
        });

        // A local picture path wins when present and is loaded directly with Glide. Otherwise
        // InvoiceManager loads the image by the invoice's uuid.
        if (!StringUtils.isEmpty(invoiceEntity.getLocPicPath())) {
            Glide.with(this).load(invoiceEntity.getLocPicPath()).into(mPicView);
        } else {
            InvoiceManager.getInstance().loadImage(invoiceEntity.getUuid(), mPicView);
        }
    }

    /**
     * Reached through the click listener that the binding class puts on tv_more_expand.
     */
    @OnClick
    public void toggleExpand() {
        mExpandLayout.toggleExpand();
    }

    /**
     * This only shows the confirmation. The save runs only when the positive button is pressed,
     * and cancelling leaves the entity and the views untouched.
     */
    @OnClick
    public void saveInvoice() {
        new MaterialDialog.Builder(this)
                .title(R.string.bt_tip)
                .content("确认提交保存发票信息？")
                .positiveText(R.string.bt_confirm)
                .positiveColor(ResourcesUtil.getColor(R.color.theme_color))
                .negativeText(R.string.bt_cancel)
                .onPositive((dialog, which) -> confirmSaveInvoice(InvoiceVatInfoActivity.this))
                .show();
    }

    /**
     * Static forwarder used by the dialog's positive-button lambda. It runs saveInvoiceInfo on the
     * given activity.
     */
    public static void confirmSaveInvoice(InvoiceVatInfoActivity activity) {
        activity.saveInvoiceInfo();
    }

    @OnClick
    public void showPicture() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(!StringUtils.isEmpty(invoiceEntity.getLocPicPath()) ? "file://" + invoiceEntity.getLocPicPath() : InvoiceManager.getInstance().getImageUrl(invoiceEntity.getUuid()));
        new ActivityBuilder(GLPictureBrowseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putStringArrayListExtra("extra_source", urls)
                .set("extra_position", 0)
                .start();
    }

    /**
     * The view text is copied into invoiceEntity before validation, so an attempt that is rejected
     * still leaves the entity holding the edited values. The checks run in the order amount,
     * number, code, check code, date; the first empty one shows a toast and stops. Tax, seller,
     * buyer and remark may be empty. Amount is stored as raw text, not reparsed.
     */
    public final void saveInvoiceInfo() {
        invoiceEntity.getBase().setAmount(mAmountEdit.getText().toString());
        invoiceEntity.getBase().setNum(mInvoiceNoEdit.getText().toString());
        invoiceEntity.getBase().setCode(mInvoiceCodeEdit.getText().toString());
        invoiceEntity.getBase().setDate(mDateEdit.getText().toString());
        invoiceEntity.getSpecific().setName(mInvoiceBuyerEdit.getText().toString());
        invoiceEntity.getSpecific().setNum(mInvoiceBuyerNoEdit.getText().toString());
        invoiceEntity.getSpecific().setCheck_code(mInvoiceBuyerCheckNoEdit.getText().toString());
        invoiceEntity.getSpecific().setTax(mTaxAmountEdit.getText().toString());
        invoiceEntity.getSpecific().setSeller(mInvoiceSellerEdit.getText().toString());
        invoiceEntity.getSpecific().setSeller_num(mInvoiceSellerNoEdit.getText().toString());
        invoiceEntity.getSpecific().setSeller_bank(mInvoiceSellerBankEdit.getText().toString());
        invoiceEntity.getSpecific().setSeller_addr(mInvoiceSellerMobileEdit.getText().toString());
        invoiceEntity.getSpecific().setDesc(mMarkEdit.getText().toString());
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
        if (StringUtils.isEmpty(invoiceEntity.getSpecific().getCheck_code())) {
            toastMessage("请输入校验码");
            return;
        }
        if (StringUtils.isEmpty(invoiceEntity.getBase().getDate())) {
            toastMessage("请输入开票时间");
            return;
        }
        // bindUntilEvent ties the request to the activity, so it is unsubscribed on DESTROY. The
        // wait dialog appears in onStart and is hidden in onCompleted. onNext shows a success
        // toast and finishes the screen.
        InvoiceManager.getInstance().saveInvoice(invoiceEntity, InvoiceType.VAT)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog("正在保存...");
                    }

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
                });
    }

    @Override
    public boolean canEditDate() {
        return invoiceType == 0;
    }

    @Override
    public String getInvoiceDate() {
        return mDateEdit.getText().toString();
    }

    @Override
    public void onDateSelect(String dateStr) {
        mDateEdit.setText(dateStr);
    }
}
