/*
 * Takes an electronic invoice link typed by the user, checks it and opens it in
 * InvoiceWebActivity. The generated view binding fills mLinkEdit and routes upload_button clicks
 * to onUpload.
 */
package cn.syrorix.im.component.invoice.ui;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarActivity;

import com.common.util.RegexUtils;
import com.syrorix.pms.R;
import com.yuyh.library.utils.StringUtils;

/**
 * 上传电子发票
 */

public class InvoiceElectronicActivity extends ToolbarActivity {

    @BindView(R.id.link_edit)
    public EditText mLinkEdit;

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_electronic);

        setTitle("电子发票");
    }

    @OnClick(R.id.upload_button)
    public void onUpload() {
        // Checks run in order: an empty field and a non-URL each only show a toast and keep the
        // screen open. A valid link opens the web screen and finishes this one, so going back does
        // not return to the form.
        if (StringUtils.isEmpty(mLinkEdit.getText().toString())) {
            toastMessage("请输入链接");
        } else if (!RegexUtils.isURL(mLinkEdit.getText().toString())) {
            toastMessage("请输入正确的链接");
        } else {
            InvoiceWebActivity.start(mLinkEdit.getText().toString());
            finish();
        }
    }
}
