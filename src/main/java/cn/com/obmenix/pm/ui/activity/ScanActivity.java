/*
 * Reads a QR code, either live from the camera or from a single picture chosen in a picker, and
 * hands the decoded text to handleScanResult. Camera frames are decoded continuously. A picked
 * picture is decoded on a background executor. The handled flag makes only the first result count,
 * after which the activity finishes. The extra_only_result extra decides whether the raw text is
 * returned to the caller or processed into data that is returned or passed to the login screen.
 * Camera access is requested through EasyPermissions each time the activity starts or resumes.
 */
package cn.com.obmenix.pm.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.QRCodeUtils;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.common.qrcode.QRCodeDecoder;
import com.common.util.CommonExecutor;
import com.google.zxing.ResultPoint;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ScanActivity extends BaseActivity
        implements EasyPermissions.PermissionCallbacks{

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.zxing_barcode_scanner)
    public DecoratedBarcodeView barcodeScannerView;

    /**
     * Set from the extra_only_result intent extra in onCreate. When true, the raw scanned text is
     * returned unprocessed.
     */
    public boolean onlyResult = false;
    /**
     * Becomes true on the first result and is never reset. Any later results from the camera or a
     * picture are ignored.
     */
    public boolean handled;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // 666 is the request code that onOptionsItemSelected uses to open the picture picker.
        if (requestCode != 666) return;

        // The picker is limited to one picture, so only the first path is decoded. A null or empty
        // list ends the flow silently.
        ArrayList<String> data2 = data.getStringArrayListExtra("extra_selects");
        if (CheckUtils.isEmpty(data2)) {
            return;
        }
        // Decoding a picture file runs on CommonExecutor's executor rather than the main thread.
        // Binding to DESTROY drops the result if the activity goes away first.
        Observable.just(data2.get(0))
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(QRCodeDecoder::decode)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String result) {
                        super.onNext(result);
                        // An empty decode result leaves the screen open with a toast, so the user
                        // can scan again or pick another picture.
                        if (StringUtils.isEmpty(result)) {
                            toastMessage(R.string.decode_qr_failed);
                        } else {
                            dispatchResult(ScanActivity.this, result);
                        }

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setToolBar(toolbar, true, ResourcesUtil.getString(R.string.activity_name_scanqr));
        StatusBarCompat.setStatusBar(this);

        onlyResult = getIntent().getBooleanExtra("extra_only_result", false);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // This callback can fire for every decoded frame. Repeated hits are absorbed by the
        // handled flag in handleScanResult.
        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // A null result or empty text only shows a toast and does not set handled, so
                // scanning carries on.
                if (result == null || StringUtils.isEmpty(result.getText())) {
                    toastMessage(R.string.decode_qr_failed);
                } else {
                    dispatchResult(ScanActivity.this, result.getText());
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the single menu entry. onOptionsItemSelected treats any selected item as this
        // picture-picker action.
        menu.add(ResourcesUtil.getString(R.string.action_pick_picture));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The camera view is paused before the base class tears down the activity.
        barcodeScannerView.pause();
        super.onDestroy();
    }

    public static void dispatchResult(ScanActivity activity, String result) {
        activity.handleScanResult(result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The picker is asked for one picture only, with a confirm label, and its result comes
        // back in onActivityResult under request code 666.
        Intent intent = new Intent(this, GLPicturePickerActivity.class);
        intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.action_yes));
        intent.putExtra("extra_max_selected_pics", 1);
        intent.putExtra("extra_only_show_picture", true);
        startActivityForResult(intent, 666);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause only happens when the camera permission is held, which matches startPreview,
        // the only place the view is resumed.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            barcodeScannerView.pauseAndWait();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the app-settings dialog. A plain denial does nothing
        // here, and startPreview asks again on the next start or resume.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String[] permArray = new String[perms.size()];
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.format_permission_denied)
                    .setRationale(PmUtils.getPermissionSettingsMessage(this, perms.toArray(permArray)))
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers the granted and denied callbacks
        // and the annotated startPreview.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // startPreview runs from both onStart and onResume, so on a normal launch it runs twice.
        // The permission check makes each call either resume the camera or request access.
        startPreview();
    }

    @Override
    public void onStart() {
        super.onStart();
        startPreview();
    }

    /**
     * Request code 1 here matches the code passed to requestPermissions below, so a grant re-runs
     * this method.
     */
    @AfterPermissionGranted(1)
    public void startPreview() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            barcodeScannerView.resume();
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this,
                    PmUtils.getPermissionRequestMessage(this, Manifest.permission.CAMERA),
                    1, Manifest.permission.CAMERA);
        }
    }

    /**
     * synchronized together with the handled check lets only one result through, even if a camera
     * frame and a picked picture arrive close together.
     */
    public final synchronized void handleScanResult(String result) {
        if (handled) return;
        handled = true;

        if (!onlyResult) {
            // QRCodeUtils turns the text into data. When it returns null, no result is set and the
            // activity just finishes.
            String data = QRCodeUtils.handleScanResult(result);
            if (data != null) {
                // A calling activity exists only when this screen was started for a result. The
                // data is then returned under extra_decode_result.
                if (getCallingActivity() != null) {
                    Intent data2 = new Intent();
                    data2.putExtra("extra_decode_result", data);
                    setResult(RESULT_OK, data2);
                } else {
                    // When started without expecting a result, the processed data is sent to
                    // PmLoginActivity as extra_scan_join_company.
                    new ActivityBuilder(PmLoginActivity.class)
                            .set("extra_scan_join_company", data)
                            .start(this);
                }
            }
        } else {
            Intent data = new Intent();
            // Only-result mode returns the unprocessed text under the key "text".
            data.putExtra("text", result);
            setResult(RESULT_OK, data);
        }

        // Every call that gets past the handled check ends the activity, whether or not any result
        // was set.
        finish();
    }
}
