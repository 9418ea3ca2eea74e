/*
 * Settings screen that lets the user open the device's background, sleep and battery-optimization
 * screens for this app. onCreate builds a KPAIntentSetting. onViewCreated fills in the tip texts,
 * hides each row whose intent did not resolve, and wires each button to start its intent. onResume
 * refreshes the battery button, so it reflects whether the app became exempt while the user was in
 * system settings. A switch writes the deep-setting flag straight to preferences.
 */
package com.common.kpa;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.yuyh.library.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class KPASettingFragment extends Fragment {

    /**
     * Created in onCreate, so it exists before onViewCreated and onResume use it.
     */
    public KPAIntentSetting intentSetting;

    /**
     * The battery button, kept as a field so updateButton can restyle it on every resume. It stays
     * null until onViewCreated assigns it, which updateButton checks for.
     */
    public FancyButton button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kpa_setting, container, false);
    }

    public final void updateButton(){
        if(button == null){
            return;
        }
        // If the app already ignores battery optimizations, the button shows the already-set text
        // in gray and is disabled. Otherwise it shows the quick-setting text in the theme's
        // primary color and stays clickable.
        boolean already = intentSetting.isIgnoringBatteryOptimizations();
        button.setText(getString(already?R.string.kpa_already_setting:R.string.kpa_quick_setting));
        // Look up colorPrimary from the current theme
        TypedValue typedValue = new TypedValue();
        TypedArray attrs = getActivity().obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
        // If colorPrimary isn't defined in the theme, use a sane fallback color
        int colorPrimary = attrs.getColor(0, ContextCompat.getColor(getContext(), R.color.customactivityoncrash_primary));
        // The TypedArray is released back to the system once the color has been read.
        attrs.recycle();
        colorPrimary = already?Color.GRAY:colorPrimary;
        button.setBorderColor(colorPrimary);
        button.setTextColor(colorPrimary);
        button.setEnabled(!already);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentSetting = new KPAIntentSetting(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the exemption whenever the fragment returns to the foreground, for example
        // after the user leaves the system battery screen.
        updateButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ApplicationInfo applicationInfo = getContext().getApplicationInfo();
        TextView backgroundTv = (TextView) view.findViewById(R.id.view_background_tip_tv);
        TextView sleepTv = (TextView) view.findViewById(R.id.view_sleep_tip_tv);
        TextView batteryTv = (TextView) view.findViewById(R.id.view_battery_tip_tv);
        TextView tipView = (TextView) view.findViewById(R.id.view_main_setting_tv);
        // Same precondition as in KPAIntentSetting: the app label must be a string resource.
        String appName = getString(applicationInfo.labelRes);
        backgroundTv.setText(getString(R.string.kpa_background_keep_setting_tip, appName));
        sleepTv.setText(getString(R.string.kpa_sleep_setting_tip, appName));
        batteryTv.setText(getString(R.string.kpa_ignore_battery_setting_tip, appName));
        tipView.setText(getString(R.string.kpa_setting_tip, appName));

        View backgroundLinearLayout = view.findViewById(R.id.view_background_layout);
        View sleepLinearLayout = view.findViewById(R.id.view_sleep_layout);
        View batteryLinearLayout = view.findViewById(R.id.view_battery_layout);

        // All three intents are resolved once, when the view is created. A screen that becomes
        // available later is not shown until the view is rebuilt.
        final Intent primaryIntent = intentSetting.getPrimaryIntent();
        final Intent secondaryIntent = intentSetting.getSecondaryIntent();
        final Intent batteryIntent = intentSetting.getBatteryOptimizationIntent();
        backgroundLinearLayout.setVisibility(primaryIntent == null ? View.GONE : View.VISIBLE);
        sleepLinearLayout.setVisibility(secondaryIntent == null ? View.GONE : View.VISIBLE);
        batteryLinearLayout.setVisibility(batteryIntent == null ? View.GONE : View.VISIBLE);

        FancyButton backgroundBt = (FancyButton) view.findViewById(R.id.view_background_bt);
        FancyButton sleepBt = (FancyButton) view.findViewById(R.id.view_sleep_bt);
        button = (FancyButton) view.findViewById(R.id.view_battery_bt);

        // Called here as well as in onResume, because the button field is only assigned just
        // above.
        updateButton();

        backgroundBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(primaryIntent);
            }
        });

        sleepBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(secondaryIntent);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the battery-optimization request; updateButton disables this button once
                // the app is exempt.
                startActivity(batteryIntent);
            }
        });

        SwitchCompat deepCompat = (SwitchCompat) view.findViewById(R.id.view_deep_switch);
        // The stored state is applied before the listener is attached, so setting it does not
        // trigger a preference write.
        deepCompat.setChecked(intentSetting.isDeepSettingEnabled());
        deepCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                intentSetting.setDeepSettingEnabled(isChecked);
            }
        });
    }
}
