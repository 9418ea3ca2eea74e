/*
 * Opens one picture full screen from the URLs in the intent and closes on a tap.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.obmenix.pm.R;

import com.bumptech.glide.Glide;

/**
 * Shows one picture full screen on black: "extra_url" (the large picture), with "extra_small_url"
 * shown while it loads. A tap closes it.
 */
public class ImageShowerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        ImageView imageView = (ImageView) findViewById(R.id.image_shower_image);

        String url = getIntent().getStringExtra("extra_url");
        String smallUrl = getIntent().getStringExtra("extra_small_url");
        if (smallUrl != null) {
            // Glide shows the small-URL request as a thumbnail until the full picture has loaded.
            Glide.with(this).load(url).thumbnail(Glide.with(this).load(smallUrl)).into(imageView);
        } else {
            // Without a small URL only the large picture is requested, so the view stays empty
            // until it arrives.
            Glide.with(this).load(url).into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
