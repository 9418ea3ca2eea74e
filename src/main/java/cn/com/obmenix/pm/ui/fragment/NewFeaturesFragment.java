package cn.com.obmenix.pm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.activity.PmSplashActivity;
import cn.com.obmenix.pm.util.GlideUtil;

/**
 * One page of the "what's new" pager: the picture named by "image_str" (from the app's assets)
 * and, on the last page ("show_bt"), the button that goes on into the app through the launcher
 * screen, handing it the remaining arguments (the extras the pager was opened with).
 */
public class NewFeaturesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_features, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String image = args.getString("image_str");
        if (image != null) {
            GlideUtil.loadImage("file:///android_asset/" + image, (ImageView) view.findViewById(R.id.new_features_image));
        }
        View enter = view.findViewById(R.id.new_features_enter);
        if (args.getBoolean("show_bt")) {
            enter.setVisibility(View.VISIBLE);
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle(args);
                    extras.remove("image_str");
                    extras.remove("show_bt");
                    Intent intent = new Intent(getActivity(), PmSplashActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } else {
            enter.setVisibility(View.GONE);
        }
    }
}
