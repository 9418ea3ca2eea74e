/*
 * Collects a short free-text reason and returns it over RxBus. A text watcher keeps the report
 * button enabled only while the field holds text. A click posts the text as a plain String event
 * and closes the screen.
 */
package com.syrorix.pms.view.activity.sign;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.pms.R;

public class ReasonReporterActivity extends ToolbarActivity {
    private EditText etReason = null;
    private Button btnReport = null;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s; both hold the same content after a change, so
            // clearing the field disables reporting.
            if (etReason.getText().length() == 0) {
                btnReport.setEnabled(false);
            } else {
                btnReport.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.sign_report_reason));
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.pms_sign_activity_reason_reporter);
        etReason = findViewById(R.id.et_reason);
        btnReport = findViewById(R.id.btn_report);

        etReason.addTextChangedListener(textWatcher);
        // Caps input at 100 characters, so typed or pasted text beyond that is dropped.
        etReason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        btnReport.setOnClickListener((View v) -> {
            // Any subscriber to String events receives this, including SignHistoryActivity's
            // listener, which reacts only to REFRESH_COST_LIST.
            RxBus.get().post(etReason.getText().toString());
            finish();
        });
    }

    @Override
    public void onDestroy() {
        // The listener is detached before the field is nulled, so the EditText no longer holds a
        // reference to it.
        etReason.removeTextChangedListener(textWatcher);
        textWatcher = null;
        super.onDestroy();
    }
}
