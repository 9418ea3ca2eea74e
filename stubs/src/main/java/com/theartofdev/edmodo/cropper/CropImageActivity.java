/* Stand-in for the unserved library Android-Image-Cropper (package com.theartofdev.edmodo.cropper): only the members this
 * app calls. The crop screen shows the picture and, on its button, cuts the largest centred rectangle of the asked aspect
 * ratio, scales it to the asked size and saves it as JPEG in the app cache. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The crop screen (declare it in the manifest): the picture and one button that crops and returns. */
public class CropImageActivity extends Activity {

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1f));
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        root.addView(crop, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = uri == null ? null : getContentResolver().openInputStream(uri)) {
            source = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            source = null;
        }
        if (source == null) {
            fail("cannot read " + uri);
            return;
        }
        image.setImageBitmap(source);
        crop.setOnClickListener(v -> cropAndFinish());
    }

    private void cropAndFinish() {
        Intent o = getIntent();
        int w = source.getWidth();
        int h = source.getHeight();
        int ax = o.getIntExtra("aspectX", 0);
        int ay = o.getIntExtra("aspectY", 0);
        if (o.getBooleanExtra("fixAspectRatio", false) && ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                w = h * ax / ay;
            } else {
                h = w * ay / ax;
            }
        }
        Bitmap out = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int rw = o.getIntExtra("reqWidth", 0);
        int rh = o.getIntExtra("reqHeight", 0);
        if (rw > 0 && rh > 0) {
            out = Bitmap.createScaledBitmap(out, rw, rh, true);
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, o.getIntExtra("quality", 90), os);
        } catch (IOException e) {
            fail(e.toString());
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private void fail(String message) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, message));
        finish();
    }
}
