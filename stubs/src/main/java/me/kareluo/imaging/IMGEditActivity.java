/* Stand-in for the unserved library Imaging (package me.kareluo.imaging): the app only names IMGEditActivity as an Intent
 * target. This plain activity offers no editing tools: it shows the picture given as IMAGE_URI and, on its button, saves
 * it unchanged to IMAGE_SAVE_PATH and returns RESULT_OK (back returns RESULT_CANCELED). */
package me.kareluo.imaging;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IMGEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        final Uri uri = getIntent().getParcelableExtra("IMAGE_URI");
        final String savePath = getIntent().getStringExtra("IMAGE_SAVE_PATH");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        if (uri != null) {
            image.setImageURI(uri);
        }
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1f));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            if (uri != null && savePath != null && copy(uri, savePath)) {
                setResult(RESULT_OK);
            }
            finish();
        });
        root.addView(done, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private boolean copy(Uri from, String to) {
        try (InputStream in = getContentResolver().openInputStream(from); OutputStream os = new FileOutputStream(to)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
