/*
 * Displays text passed in the "extra_text" extra, with a close button that finishes the activity.
 * The text is built by ManagerProvider's text processor in onStart rather than onCreate.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.ManagerProvider;

public class ShowTextActivity extends AppCompatActivity {

    public TextView textView;
    /**
     * Caches the built text so it is made once per instance; later onStart calls only reapply it.
     */
    public Spanned text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_text_show);
        textView = (TextView)findViewById(R.id.tv_content);
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        showText();
    }

    public final void showText(){
        // If buildText returns null, nothing is shown and the next onStart tries again.
        if (text == null){
            Intent intent = getIntent();
            String t = intent.getStringExtra("extra_text");
            text = ManagerProvider.obtainTextProcessor().buildText(t, textView, false);
        }
        if (text != null){
            textView.setText(text);
        }
    }

}
