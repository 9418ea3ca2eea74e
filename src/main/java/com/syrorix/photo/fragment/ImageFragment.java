/*
 * A fragment that shows one image file full-screen. newInstance puts the path into the arguments
 * under "path". onCreate reads it back, and onCreateView loads it with Glide into the layout's
 * image view. Missing arguments and taps on the image both finish the host activity.
 */
package com.syrorix.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.photo.R;

/**
 * 这个Fragment显示一个Image，这个Image的路径需要使用getArguments
 * 来获得，使用key：path；点击图片关闭所在的Activity
 */
public class ImageFragment extends Fragment {

    private String path = null;

    public static Fragment newInstance(String path) {
        // A null path produces no fragment, so callers must check the result for null.
        if (path == null)
            return null;

        Fragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments the host activity is finished, and path stays null.
        if (args != null)
            path = args.getString("path");
        else {
            if (getActivity() != null)
                getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_fragment_image_item_show, container, false);

        ImageView imageView = view.findViewById(R.id.image);
        // fitCenter scales the whole image to fit the view. DiskCacheStrategy.ALL caches both the
        // source data and the resized result.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .dontAnimate()
                .placeholder(R.drawable.photo_ic_img_loading)
                .error(R.drawable.photo_ic_img_load_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // with(this) ties the request to this fragment's lifecycle, so it is paused or cleared
        // along with the fragment.
        Glide.with(this)
                .load(path)
                .apply(options)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment may already be detached when a tap arrives, so the activity is
                // checked for null first.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });

        return view;
    }
}
