/*
 * Runs an attendance sign-in and sign-out screen: it sets up the shared RetrofitClient from intent
 * extras, asks the server for the user's current attendance status and styles the sign button to
 * match. The location comes from a map fragment or from an address picker over RxBus. Each photo
 * added to the PhotoView is compressed and watermarked on an io thread into a PNG kept in
 * photoFiles. Pressing the button runs check(), which queries status again at the chosen
 * coordinates and may ask for confirmation, then submit(), which waits for every watermark job to
 * finish before uploading the photos with the sign record. showSignDialog reports the outcome:
 * code 0 is success, 1 is failure, and 2 is an irregular sign the user can still confirm.
 */
package com.syrorix.pms.view.activity.sign;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.com.obmenix.pmsdk.AppComponent;

import com.google.android.material.button.MaterialButton;
import com.google.gson.internal.LinkedTreeMap;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.im.component.SyrorixMap;
import com.syrorix.im.component.SyrorixMapListener;
import com.syrorix.im.component.MapPoiInfo;
import com.syrorix.net.http.ExceptionHandler;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Parameter;
import com.syrorix.net.model.Result;
import com.syrorix.photo.PhotoView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.HttpLogInterceptor;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sign.StatusInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.util.BitmapUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.TelephoneUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import top.zibin.luban.Luban;

/**
 * Screen state is shared between main-thread callbacks and background Rx work. si holds the last
 * status from the server, the sub* fields hold the location captured at check time, and photoFiles
 * and disposables tie the photo pipeline to submit().
 */
public class SignActivity extends AppBaseActivity {

    /**
     * Last status returned by syncStatus or check. getType() picks the button style and the
     * uploaded type, and getCode() picks the warning dialog.
     */
    private StatusInfo si;
    /**
     * Address captured in check() so that the upload uses the location that was checked, even if
     * pointInfo changes while the status request or photo jobs are still running.
     */
    private String subAddress;
    private double subLatitude;
    private double subLongitude;
    /**
     * Synchronized because files are added from io threads, both in addPhoto and in submit's
     * flatMap.
     */
    private List<File> fileList = Collections.synchronizedList(new ArrayList<>());
    private MaterialButton tvSign;
    private PhotoView photoView;
    private File directory;
    /**
     * Sent as the remark upload parameter. It stays empty unless a String event arrives on RxBus.
     */
    private String remark = "";
    /**
     * Position returned by a successful upload and shown in the success message. It stays -1 until
     * then.
     */
    private int rank = -1;
    /**
     * Disposables of watermark jobs still running. submit() polls until this list is empty, so
     * every job must remove its entry on both completion and error, or the upload never starts.
     */
    private List<Disposable> disposables = new ArrayList<>();
    /**
     * Maps each path that PhotoView reports to its watermarked PNG. Deleting a photo removes its
     * key, so only photos still shown get uploaded.
     */
    private ArrayMap<String, File> photoFiles = new ArrayMap<>();
    /**
     * Upper and lower limits on photo count, read from intent extras in initData with defaults of
     * 3 and 1.
     */
    private int photo_maxSize;
    private int photo_minSize;
    public LoadingProgress lp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.pms_sign_activity_sign);
        lp = new LoadingProgress(this);
        // The loading dialog cannot be cancelled by the user while a request or upload is running.
        lp.setCancellable(false);
        setTitle(getString(R.string.sign_attendance));
        // initView must run before initData, because initData configures photoView and initView is
        // where that field is assigned.
        initView();
        initData();

        // The redirect comes after initData, so the RetrofitClient is already set up from the
        // extras when the history screen opens and this activity closes.
        if (getIntent().getBooleanExtra("toHistory", false)) {
            Intent intent = new Intent();
            intent.setClass(SignActivity.this, SignHistoryActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        request();
        // Listens for an address chosen in another screen. Only events whose tag matches this
        // activity's TAG and whose action is ACTION_SELECT are taken, so selections meant for
        // other screens are ignored.
        RxBus.get().toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {

                    @Override
                    public void onNext(RxBusPostInfo result) {
                        if (TAG.equalsIgnoreCase(result.tag) && "ACTION_SELECT".equalsIgnoreCase(result.action)) {
                            // Replaces the current location with the picked POI and updates the
                            // address label.
                            if (result.getData() instanceof MapPoiInfo) {
                                pointInfo = (MapPoiInfo) result.getData();
                                addressTv.setText(((MapPoiInfo) result.getData()).getName());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }
                });
        // Any String posted on RxBus becomes the remark and starts an upload right away, without
        // going through check() again.
        RxBus.get().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onNext(String result) {
                        remark = result;
                        submit();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }
                });
    }

    @Override
    public void initData() {
        super.initData();
        // Without a user id, user name and department id no request can be built, so a dialog that
        // cannot be dismissed offers only a button that closes the screen.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(deptId)) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setPositiveButton("取消", (dialogInterface, i) -> finish())
                    .setMessage("未获取到用户信息")
                    .setCancelable(false)
                    .show();
            return;
        }
        // The base path for all requests comes from AppComponent.extras under this key. If it is
        // absent, the screen closes the same way as for missing user data.
        String path = AppComponent.extras.get("native://attendance");
        if (path == null) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setPositiveButton("取消", (dialogInterface, i) -> finish())
                    .setMessage("未获取到CONTENT_PATH")
                    .setCancelable(false)
                    .show();
            return;
        }
        if (!path.endsWith("/")) {
            path += "/";
        }

        Bundle extras = getIntent().getExtras();
        // A custom OkHttp client is installed only when the intent carries extras. Otherwise init
        // runs with whatever client RetrofitClient already holds.
        if (extras != null) {
            RetrofitClient.getInstance().setClient(getClient(extras));
        }
        RetrofitClient.getInstance().init(getApplicationContext(), path);

        SharedPreferenceUtils.put(SignActivity.this, "isTest", getIntent().getBooleanExtra("test", false));

        photo_maxSize = getIntent().getIntExtra("photo_maxSize", 3);
        photo_minSize = getIntent().getIntExtra("photo_minSize", 1);
        // Passes the limits to PhotoView. check() enforces the minimum again before submitting.
        photoView.setMaxSize(photo_maxSize);
        photoView.setMinSize(photo_minSize);
        // Watermarked PNGs are written to the app's external pictures directory, which is created
        // here if missing. getExternalFilesDir can return null, so that case is skipped.
        directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }

        // Fetches the initial status with subLongitude and subLatitude still at their 0.0
        // defaults, because no location has been captured yet.
        syncStatus();
    }

    @Override
    public void initView() {
        try {
            // The map fragment reports the device location. If building it throws, the catch block
            // uses a fixed point at 0,0, so the rest of the screen still works.
            Fragment mapFragment = SyrorixMap.getMapFactory().buildMapFragment(new SyrorixMapListener() {
                @Override
                public void onCurrentLocation(MapPoiInfo mapPoiInfo) {
                    // Takes the device location only while nothing is set, so a POI picked through
                    // the address picker is not overwritten by later location updates. The label
                    // still shows whichever point is current.
                    if (pointInfo == null)
                        pointInfo = mapPoiInfo;
                    addressTv.setText(pointInfo.getName());
                }

                @Override
                public boolean isHideMap() {
                    return false;
                }

                @Override
                public void onMapPoiClick(MapPoiInfo mapPoiInfo) {
                }

            });
            getSupportFragmentManager().beginTransaction().replace(R.id.mv_baidu, mapFragment).commit();
        } catch (Exception e) {
            // With both coordinates at zero, addPhoto leaves the coordinate text of the watermark
            // empty.
            pointInfo = new MapPoiInfo();
            pointInfo.setLat(0);
            pointInfo.setLng(0);
            pointInfo.setName("测试地点");
            addressTv.setText(pointInfo.getName());
        }

        photoView = findViewById(R.id.pv);

        // Opens the address picker and passes this activity's TAG as an extra. The RxBus filter in
        // onCreate accepts only selections carrying the same tag.
        addressTv.setOnClickListener(view -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("TAG", TAG);
            intent.setClass(SignActivity.this, PickAddressActivity.class);
            startActivity(intent);
        });

        tvSign = findViewById(R.id.tv_sign);
        // 签到
        tvSign.setText(getString(R.string.sign_sign_in));
        tvSign.setOnClickListener(view -> {
            // Taps within 500 ms of the previous one are ignored, so a double tap does not start
            // two status checks.
            if (DoubleClickUtils.isDoubleClick(500L)) {
                return;
            }
            check();
        });

        photoView.setPhotoChangedListener(new PhotoView.PhotoChangedListener() {
            // Runs on an io thread for each new photo. The file is compressed with Luban, decoded
            // at inSampleSize 2 (half width and height, a quarter of the pixels), stamped with
            // time, coordinates, place name and user name, then saved as a PNG with a 32-character
            // random name.
            @Override
            public void addPhoto(String newPath) {
                String finalNewPath = newPath;
                Observable.fromCallable(() -> {
                    String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
                    File file = Luban.with(SignActivity.this).load(finalNewPath).get(finalNewPath);
                    // The compressed file is also kept in fileList, in addition to the watermarked
                    // PNG returned below.
                    fileList.add(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // Coordinates are written as "lng,lat", for example "116.39,39.9". If either
                    // value is exactly 0, or there is no location, an empty string is written
                    // instead.
                    Bitmap bitmap = PmsUtil.drawTextInPhoto(bm, time,
                            (pointInfo == null || (pointInfo.getLng() == 0 || pointInfo.getLat() == 0)) ? "" : String.format("%s,%s", pointInfo.getLng(), pointInfo.getLat()),
                            pointInfo == null ? "" : pointInfo.getName(), userName);

                    File file1 = new File(directory, UUID.randomUUID().toString().replace("-", "") + ".png");
                    // A failed save throws, so the job ends in onError, which removes the photo
                    // from the PhotoView and does not store it.
                    if (!BitmapUtils.saveBitmap(bitmap, file1))
                        throw new IllegalStateException("save bitmap failed");

                    if (!bitmap.isRecycled())
                        bitmap.recycle();

                    return file1.getAbsolutePath();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            // Keeps this job's own Disposable so that completion or error removes
                            // exactly this entry from disposables.
                            public Disposable d;

                            @Override
                            public void onError(Throwable e) {
                                // Removes the photo whose processing failed, so the PhotoView
                                // count and photoFiles stay in step.
                                photoView.deletePhoto(finalNewPath);
                                disposables.remove(d);
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                this.d = d;
                                // The job is registered in disposables as soon as it is
                                // subscribed, so a submit() started while it runs waits for it.
                                markDisposable(d);
                                disposables.add(this.d);
                            }

                            @Override
                            public void onComplete() {
                                disposables.remove(d);
                            }

                            @Override
                            public void onNext(String path1) {
                                // Stores the watermarked file under the original path, which is
                                // the key deletePhoto uses later.
                                if (!finalNewPath.equalsIgnoreCase(path1)) {
                                    photoFiles.put(finalNewPath, new File(path1));
                                }
                            }
                        });
            }

            @Override
            public boolean deletePhoto(String path) {
                // Returning true lets PhotoView remove the photo. Removing a path that has no
                // watermark yet just leaves photoFiles unchanged.
                photoFiles.remove(path);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returned result asks for permissions again. This includes returning from the
        // settings screen opened with request code 0 in request(), so the permission check runs
        // again after the user changes settings.
        request();
        // PhotoView receives the result so that a photo from the camera or gallery can reach
        // addPhoto.
        photoView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void request() {
        // RxPermissions combines all nine permissions into one boolean, which is true only when
        // every one is granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(granted -> {
                    // On a denial, a dialog that cannot be cancelled offers two choices: the app's
                    // system settings page, or exit, which finishes the activity. The filter then
                    // drops the false value.
                    if (!granted) {
                        Dialog dialog = new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.pms_permissions_msg))
                                .setPositiveButton(getString(R.string.pms_setting), (dialog1, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, 0);
                                })
                                .setNegativeButton(getString(R.string.pms_exit), (dialog12, which) -> finish())
                                .create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    return granted;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean granted) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pms_sign_activity_sign, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_history) {
            // Taps within 400 ms of the previous one are ignored and reported as not handled.
            if (DoubleClickUtils.isDoubleClick(400L)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClass(SignActivity.this, SignHistoryActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the client that RetrofitClient uses for every call on this screen. It logs requests,
     * adds headers, and sets 30-second timeouts for connect, read and write.
     */
    private OkHttpClient getClient(Bundle bundle) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLogInterceptor logging = new HttpLogInterceptor();
        builder.addInterceptor(logging);
        // Every extra passed to the activity is sent as a request header
        builder.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // Every extra is added as a header, including control extras such as toHistory, test
            // and photo_maxSize. Bundle.getString with a default returns "" for a missing value, a
            // null value or a value that is not a String.
            for (String key : bundle.keySet()) {
                requestBuilder.addHeader(key, bundle.getString(key, ""));
            }
            return chain.proceed(requestBuilder.build());
        });
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Shows the result dialog. Code 0 is success, with the sign-in or sign-out message depending
     * on si.getType() being -1 or 0. Code 1 is failure. Code 2 is an irregular sign, and only this
     * case shows the report-reason and confirm buttons.
     */
    private void showSignDialog(int statusCode) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.pms_sign_dialog_workattendance, null);
        ImageView ivLogo = view.findViewById(R.id.iv_logo);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvLocation = view.findViewById(R.id.tv_location);
        LinearLayout llBtns = view.findViewById(R.id.ll_btns);
        TextView tvReportReason = view.findViewById(R.id.tv_report_reason);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        // Opens the reason screen and closes the dialog without submitting.
        tvReportReason.setOnClickListener(view1 -> {
            startActivity(new Intent(SignActivity.this, ReasonReporterActivity.class));
            dialog.dismiss();
        });
        // Confirm uploads the irregular sign as it is, with whatever remark is currently set.
        tvConfirm.setOnClickListener(view1 -> {
            dialog.dismiss();
            submit();
        });
        String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
        switch (statusCode) {
            case 0:
                ivLogo.setImageResource(R.drawable.pms_sign_ic_checkin_green);
                // rank is filled into the message. It holds the value from the upload that just
                // succeeded, since submit sets it before calling this.
                if (si.getType() == -1) {
                    tvMessage.setText(String.format(Locale.CHINA, getString(R.string.sign_sign_in_successful), rank));
                } else if (si.getType() == 0) {
                    tvMessage.setText(String.format(Locale.CHINA, getString(R.string.sign_sign_out_successful), rank));
                }
                tvTime.setText(time);
                tvLocation.setText(pointInfo != null ? pointInfo.getName() : "");
                llBtns.setVisibility(View.GONE);
                break;
            case 1:
                ivLogo.setImageResource(R.drawable.pms_sign_ic_checkin_red);
                tvMessage.setText(getString(R.string.sign_sign_failed));
                tvTime.setText(time);
                tvLocation.setText(pointInfo != null ? pointInfo.getName() : "");
                llBtns.setVisibility(View.GONE);
                break;
            case 2:
                ivLogo.setImageResource(R.drawable.pms_sign_ic_checkin_yellow);
                // si.getCode() picks the warning text: 0 uses sign_be_late, 1 uses
                // sign_leave_early and 2 uses sign_leave_loc_error. Any other code leaves the
                // message as it is in the layout.
                if (si.getCode() == 0) {
                    tvMessage.setText(getString(R.string.sign_be_late));
                } else if (si.getCode() == 1) {
                    tvMessage.setText(getString(R.string.sign_leave_early));
                } else if (si.getCode() == 2) {
                    tvMessage.setText(getString(R.string.sign_leave_loc_error));
                }
                tvTime.setText(time);
                tvLocation.setText(pointInfo != null ? pointInfo.getName() : "");
                llBtns.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Checks that a location and at least photo_minSize photos exist. It then captures the
     * location and asks the server for the status at those coordinates before deciding whether to
     * upload.
     */
    private void check() {
        if (pointInfo == null) {
            SnackBarUtils.infoShort(tvSign, getString(R.string.sign_location_info));
            return;
        }
        // For example, with photo_minSize 1 and no photos, this shows the message with 1 filled in
        // and stops.
        if (photoView.getPhotoSize() < photo_minSize) {
            SnackBarUtils.errorShort(tvSign, String.format(Locale.CHINA, getString(R.string.sign_check_photo), photo_minSize));
            return;
        }
        subAddress = pointInfo.getName();
        subLatitude = pointInfo.getLat();
        subLongitude = pointInfo.getLng();
        RetrofitClient.getInstance()
                .create(PmsApiService.class)
                .syncStatus(userId, deptId, subLongitude, subLatitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<StatusInfo>>() {

                    @Override
                    public void onError(Throwable e) {
                        lp.dismiss();
                        SnackBarUtils.errorLong(tvSign, e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        lp.show();
                    }

                    @Override
                    public void onNext(Result<StatusInfo> result) {
                        lp.dismiss();
                        // si is replaced even when the response is an error, so a later submit()
                        // from the bus or a dialog uses this latest value.
                        si = result.getData();
                        if (result.getRet() != 200) {
                            SnackBarUtils.errorLong(tvSign, result.getMsg());
                        } else if (result.getData() == null) {
                            SnackBarUtils.errorLong(tvSign, getString(R.string.sign_server_error_msg));
                        } else {
                            // Type 0 means the next sign is a sign-out.
                            if (si.getType() == 0) {
                                //下班考勤
                                Calendar calendar = Calendar.getInstance();
                                // Builds today's 12:00:00 in the device's local time. At 09:30 the
                                // check is true and the user must confirm an early sign-out first.
                                // At 13:00 the flow goes straight to checkTime.
                                calendar.set(Calendar.HOUR_OF_DAY, 12);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                                    new androidx.appcompat.app.AlertDialog.Builder(SignActivity.this)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Confirming still goes through checkTime, so a
                                                    // late, early or location warning shows its own
                                                    // dialog instead of uploading.
                                                    if (checkTime()) {
                                                        submit();
                                                    }
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .setMessage("继续打卡将完成下班打卡，是否确定打卡？")
                                            .setCancelable(false)
                                            .show();
                                    return;
                                }
                            }
                            if (checkTime()) {
                                submit();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A code of -1 means a regular sign, so it returns true. Any other code opens the warning
     * dialog with code 2 and returns false, and the caller then does not submit; the dialog's
     * confirm button can still submit later.
     */
    private boolean checkTime() {
        if (si.getCode() != -1) {
            showSignDialog(2);
            return false;
        }
        return true;
    }

    private void submit() {
        // Polls until no photo is still being processed, then uploads once
        Observable.interval(0L, 100L, TimeUnit.MILLISECONDS)
                .takeUntil(aLong -> {
                    if (canSubmit) {
                        canSubmit = false;
                        return true;
                    }
                    return false;
                })
                .filter(aLong -> {
                    // Reads how many jobs are pending and records it in canSubmit, which is the
                    // only channel from this filter back to the takeUntil above.
                    canSubmit = disposables.size() == 0;
                    return canSubmit;
                })
                .map(aLong -> {
                    // Collects the watermarked PNGs of the photos still shown and compresses them
                    // again with Luban before upload.
                    List<File> temp = new ArrayList<>();
                    for (String key : photoFiles.keySet()) {
                        temp.add(photoFiles.get(key));
                    }
                    List<File> result = Luban.with(SignActivity.this).load(temp).get();
                    return result.toArray(new File[result.size()]);
                })
                .subscribeOn(Schedulers.io())
                .flatMap(files -> {
                    // The upload carries the location captured in check(). The type sent is the
                    // server type plus one, so -1 becomes 1 and 0 becomes 2.
                    fileList.addAll(Arrays.asList(files));
                    return RetrofitClient.getInstance()
                            .upload("api/sign/logs",
                                    files,
                                    new Parameter.Builder()
                                            .put("deptId", deptId)
                                            .put("deptName", deptName)
                                            .put("userId", userId)
                                            .put("userName", userName)
                                            .put("address", subAddress)
                                            .put("lon", String.valueOf(subLongitude))
                                            .put("lat", String.valueOf(subLatitude))
                                            .put("imei", TelephoneUtils.getImei(SignActivity.this))
                                            .put("type", String.valueOf(si.getType() + 1))
                                            .put("remark", remark)
                                            .put("code", String.valueOf(si.getCode()))
                                            .pageIndex(0)
                                            .pageSize(10)
                                            .build(), (total, uploaded, done) -> {
                            });
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        lp.show();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Result result) {
                        if (result.getRet() != 200) {
                            SnackBarUtils.errorLong(tvSign, result.getMsg());
                            lp.dismiss();
                            showSignDialog(1);
                        } else {
                            // A successful response is decoded as a Gson LinkedTreeMap, whose JSON
                            // numbers are Doubles, so rank is read as a Double and truncated to an
                            // int.
                            LinkedTreeMap<String, Object> resultMap = (LinkedTreeMap<String, Object>) result.getData();
                            if (resultMap == null) {
                                lp.dismiss();
                                showSignDialog(1);
                                return;
                            }

                            rank = ((Double) resultMap.get("rank")).intValue();
                            long signTime = ((Double) resultMap.get("signTime")).longValue();

                            showSignDialog(0);
                            // The listener is registered just before the lp.dismiss() below. It
                            // disables the sign button and clears all photos, so the same photos
                            // cannot be uploaded twice.
                            lp.setOnDismissListener(dialog -> {
                                tvSign.setEnabled(false);
                                photoView.delPhotos();
                            });
                            lp.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, including a compression or network failure, shows the failure
                        // dialog. A snackbar is added only when the exception has a message.
                        lp.dismiss();
                        showSignDialog(1);
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            SnackBarUtils.errorLong(tvSign, ExceptionHandler.handle(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the status into the progress layout. On a bad return code, missing data or an error it
     * shows an error view whose retry action calls this method again.
     */
    private void syncStatus() {
        RetrofitClient
                .getInstance()
                .create(PmsApiService.class)
                .syncStatus(userId, deptId, subLongitude, subLatitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<StatusInfo>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        showProgress();
                    }

                    @Override
                    public void onNext(Result<StatusInfo> result) {
                        if (result.getRet() != 200) {
                            showProgressLayoutError(result.getMsg(), () -> syncStatus());
                        } else if (result.getData() == null) {
                            showProgressLayoutError(getString(R.string.sign_server_error_msg), () -> syncStatus());
                        } else {
                            showContent();
                            si = result.getData();
                            // Type -1 keeps the sign-in text and uses the sign-in colors. Type 0
                            // switches to sign-out text and colors. Type 1 shows the completed
                            // text with the sign-in colors and disables the button. Any other type
                            // leaves the button as it is.
                            switch (si.getType()) {
                                case -1:
                                    tvSign.setBackgroundTintList(ContextCompat.getColorStateList(SignActivity.this, R.color.pms_sign_in));
                                    tvSign.setStrokeColor(ContextCompat.getColorStateList(SignActivity.this, R.color.pms_sign_in_stroke));
                                    break;
                                case 0:
                                    // 未签离
                                    tvSign.setText(getString(R.string.sign_sign_out));
                                    tvSign.setBackgroundTintList(ContextCompat.getColorStateList(SignActivity.this, R.color.pms_sign_out));
                                    tvSign.setStrokeColor(ContextCompat.getColorStateList(SignActivity.this, R.color.pms_sign_out_stroke));
                                    break;
                                case 1:
                                    tvSign.setText(getString(R.string.sign_completed));
                                    tvSign.setBackgroundTintList(ContextCompat.getColorStateList(SignActivity.this, R.color.pms_sign_in));
                                    tvSign.setStrokeColor(ContextCompat.getColorStateList(SignActivity.this, R.color.pms_sign_in_stroke));
                                    tvSign.setEnabled(false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressLayoutError(e, () -> syncStatus());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Written by submit's filter and read, then cleared, by its takeUntil. It resets to false
     * after each upload starts, so the next submit() begins polling with the flag clear.
     */
    private boolean canSubmit = false;
}
