/*
 * Closes itself as soon as it is created and shows no content of its own.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
