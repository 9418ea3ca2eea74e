/*
 * Shows an invoice header's details. start sends an InvoiceConsigneeEntity under the "data" extra,
 * and onCreate reads it back. fillInfo copies the company, number, address, phone, bank and
 * account into text views and decodes a Base64 QR code into the image view.
 */
package cn.syrorix.im.component.invoice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.util.Base64;
import cn.syrorix.im.component.invoice.entity.InvoiceConsigneeEntity;

import com.yuyh.library.utils.io.BitmapUtils;

import java.io.IOException;

public class InvoiceConsigneeActivity extends ToolbarActivity {
    @BindView(R.id.view_invoice_name_tv)
    public TextView mCompanyTv;
    @BindView(R.id.view_invoice_num_tv)
    public TextView mNumTv;
    @BindView(R.id.view_invoice_addr_tv)
    public TextView mAddrTv;
    @BindView(R.id.view_invoice_phone_tv)
    public TextView mPhoneTv;
    @BindView(R.id.view_invoice_bank_tv)
    public TextView mBankTv;
    @BindView(R.id.view_invoice_bank_account_tv)
    public TextView mBankAccountTv;
    @BindView(R.id.view_invoice_qrcode)
    public ImageView mQrcodeView;

    /**
     * The entity goes in as an extra and is read back with getParcelableExtra under the same
     * "data" key.
     */
    public static void start(Context context, InvoiceConsigneeEntity entity) {
        Intent it = new Intent(context, InvoiceConsigneeActivity.class);
        it.putExtra("data", entity);
        context.startActivity(it);
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492939);
        setTitle("发票抬头");
        InvoiceConsigneeEntity consignee = getIntent().getParcelableExtra("data");
        // With no entity there is nothing to show, so the screen closes and returns before
        // fillInfo could use a null value.
        if (consignee == null) {
            finish();
            return;
        }
        fillInfo(consignee);
    }

    /**
     * Expects the bound views to be set and the consignee non-null; onCreate guarantees the
     * second.
     */
    public final void fillInfo(InvoiceConsigneeEntity consignee) {
        mCompanyTv.setText(consignee.getCompany());
        mNumTv.setText(consignee.getNo());
        mAddrTv.setText(consignee.getAddress());
        mPhoneTv.setText(consignee.getPhone());
        mBankTv.setText(consignee.getBank());
        mBankAccountTv.setText(consignee.getAccount());
        // The text fields are set first, so a failed QR decode still leaves them filled. An
        // IOException is only printed, and the image stays empty.
        try {
            mQrcodeView.setImageBitmap(BitmapUtils.decodeBitmap(Base64.decode(consignee.getQrcode())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
