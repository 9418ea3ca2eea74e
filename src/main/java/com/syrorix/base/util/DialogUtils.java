/*
 * Shows a dialog in the transparent style holding the progress bar layout and returns it, so the
 * caller can dismiss it later; a null context returns null and shows nothing.
 */
package com.syrorix.base.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syrorix.base.R;

public abstract class DialogUtils {
    public static Dialog showGoogleProgressDialog(Context context) {
        if (context == null) {
            return null;
        }

        Dialog progressDialog = new Dialog(context, R.style.base_TransparentDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.base_progressbar_google, null, false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(view);
        progressDialog.show();

        return progressDialog;
    }
}
