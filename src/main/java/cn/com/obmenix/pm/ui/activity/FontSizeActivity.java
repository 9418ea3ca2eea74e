package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;

import com.common.view.FontSizeView;
import com.thefinestartist.utils.preferences.PreferencesUtil;

/**
 * Lets the user choose the app's text size on a six-step slider, with sample chat lines that
 * show the size at once. The choice is stored as the "sp_fontscale" preference that BaseActivity
 * applies to every screen; leaving after a change reopens the main screen so all screens use it.
 */
public class FontSizeActivity extends ToolbarActivity {

    public static final float[] SCALES = {0.875f, 1.0f, 1.125f, 1.25f, 1.375f, 1.5f};
    public static final float PREVIEW_SP = 16f;

    @BindView(R.id.fsvFontSize)
    public FontSizeView fsvFontSize;
    @BindView(R.id.tv_font_size1)
    public TextView tv_font_size1;
    @BindView(R.id.tv_font_size2)
    public TextView tv_font_size2;
    @BindView(R.id.tv_font_size3)
    public TextView tv_font_size3;

    public float initialScale;
    public float scale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        ButterKnife.bind(this);
        setTitle(R.string.ui_font_size_title);

        initialScale = PreferencesUtil.get("sp_fontscale", 0.0F);
        if (initialScale <= 0.5f) {
            initialScale = 1.0f;
        }
        scale = initialScale;
        fsvFontSize.setDefaultPosition(positionOf(scale));
        showPreview();
        fsvFontSize.setChangeCallbackListener(new FontSizeView.OnChangeCallbackListener() {
            @Override
            public void onChangeListener(int position) {
                scale = SCALES[position];
                // Same file and key as PreferencesUtil reads (the app's default preferences).
                PreferenceManager.getDefaultSharedPreferences(FontSizeActivity.this).edit()
                        .putFloat("sp_fontscale", scale).apply();
                showPreview();
            }
        });
    }

    /** The step whose scale is nearest to the given one. */
    public static int positionOf(float value) {
        int best = 1;
        for (int i = 0; i < SCALES.length; i++) {
            if (Math.abs(SCALES[i] - value) < Math.abs(SCALES[best] - value)) {
                best = i;
            }
        }
        return best;
    }

    /** The samples are sized in dp so they show the chosen scale, not the one in force now. */
    public final void showPreview() {
        float size = PREVIEW_SP * scale;
        tv_font_size1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tv_font_size2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tv_font_size3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void finish() {
        super.finish();
        if (scale != initialScale) {
            Intent intent = new Intent(this, Main_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
