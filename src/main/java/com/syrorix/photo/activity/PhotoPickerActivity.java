/*
 * Shows the device's photos in a four-column grid, one directory at a time, and lets the user
 * check up to a limit and return them. onCreate must call initView before initData, because the
 * media-store callback and updateDoneBtn use the adapters and the Done button that initView
 * creates. Position 0 of the grid is always a camera tile backed by an empty Photo. Checked photos
 * live in checkedPhotos, which the preview pager can replace. The Done button passes each checked
 * photo's content URI to PhotoUtils.savePhotos on an IO thread and returns the resulting strings
 * as the "checkedPhotos" extra.
 */
package com.syrorix.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.syrorix.photo.R;
import com.syrorix.photo.adapter.CommonRVAdapter;
import com.syrorix.photo.adapter.CommonRVViewHolder;
import com.syrorix.photo.adapter.PopupDirectoryListAdapter;
import com.syrorix.photo.model.Photo;
import com.syrorix.photo.model.PhotoDirectory;
import com.syrorix.photo.utils.MediaStoreHelper;
import com.syrorix.photo.utils.PhotoUtils;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPickerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * When request 10086 ends with this result code, checkedPhotos is replaced by the list in the
     * returned "checkedPhotos" extra and the grid is redrawn, without finishing.
     */
    public static final int RESULT_SNCY=-10086;
    /**
     * Static list backing mAdapter. Index 0 is the camera placeholder. It is cleared in initData
     * and onDestroy, so it is shared by every instance of this activity.
     */
    public static ArrayList<Photo> datas=new ArrayList<>();
    private Toolbar toolbar;
    private RecyclerView recyclerView=null;
    /**
     * Tile edge in pixels, set in initView. Photo thumbnails load at this size and the camera icon
     * at half of it.
     */
    private int imageSize=0;
    private int columnNumber=4;
    private ListPopupWindow listPopupWindow=null;
    private TextView menuTv=null,btnTv=null;
    public static final String MAX_IMAGE_COUNT = "MAX_IMAGE_COUNT";
    private int maxImageCount=9;
    /**
     * Output URI given to PhotoUtils.startCamera when no custom camera activity was supplied.
     */
    private Uri fileUri=null;
    /**
     * Paths from the "photoPaths" extra. Photos with these paths are removed from every directory
     * before display.
     */
    private List<String> photoPaths=null;
    public interface OnStartCameraListener{
        void onStartCamera();
    }

    /**
     * Set in initData only when a non-empty "classPath" extra is present. When set, camera clicks
     * start that activity instead of the built-in camera.
     */
    private OnStartCameraListener onStartCameraListener=null;
    /**
     * The same list object is handed to PopupDirectoryListAdapter, so it is changed in place with
     * clear and addAll. Assigning a new list would leave the popup showing stale data.
     */
    private List<PhotoDirectory> directories=new ArrayList<>();
    private PopupDirectoryListAdapter listAdapter=null;
    private CommonRVAdapter<Photo> mAdapter=null;
    /**
     * Checked photos in the order they were checked. It is emptied on every directory switch.
     */
    private ArrayList<Photo> checkedPhotos = new ArrayList<>();
    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private void onNavigationClick(View view) {
        finish();
    }
    /**
     * With true, the status bar becomes transparent and the layout extends under it. Otherwise the
     * translucent status flag is used. In both cases fitsSystemWindows is turned off on the root
     * of the content layout, so nothing pads it automatically. That is why initToolBar and
     * initView add the status bar height by hand.
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // The first child is the layout from setContentView, so this must run after
        // setContentView. If there is no child, the inset step is skipped.
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }
    private void updateDoneBtn() {
        // For example, 3 checked with a limit of 9 shows "完成(3/9)". The button is enabled only
        // while at least one photo is checked.
        btnTv.setText("完成(" + checkedPhotos.size() + "/" + maxImageCount + ")");
        if (checkedPhotos.size() > 0) {
            btnTv.setEnabled(true);
        } else {
            btnTv.setEnabled(false);
        }
    }
    public void initData() {
        datas.clear();
        // The "photoPaths" string array extra is required here. Arrays.asList wraps it as a
        // fixed-size list.
        photoPaths= Arrays.asList(getIntent().getStringArrayExtra("photoPaths"));
        MediaStoreHelper.getPhotoDirs(this, new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> dirs) {
                // leave out photos whose paths were passed in
                for(PhotoDirectory directoryInit:dirs) {
                    List<Photo> photos=directoryInit.getPhotos();
                    // Walks backwards so each removal only shifts entries that have already been
                    // visited.
                    for(int i=photos.size()-1;i>=0;i--) {
                        if(photoPaths.contains(photos.get(i).getPath())) {
                            directoryInit.getPhotos().remove(photos.get(i));
                        }
                    }
                }

                directories.clear();
                directories.addAll(dirs);
                // The camera placeholder goes in before any photos, even when no directory was
                // found. The first directory is then marked selected and its photos fill the grid.
                mAdapter.add(new Photo());
                if (directories.size() > 0) {
                    directories.get(0).setSelected(true);
                    for (Photo photo : directories.get(0).getPhotos()) {
                        mAdapter.add(photo);
                    }
                }
                listAdapter.notifyDataSetChanged();
                // The loader is stopped once results arrive, so this callback handles a single
                // load.
                MediaStoreHelper.stopLoader(PhotoPickerActivity.this);
            }
        });

        // 最大图片数
        maxImageCount = getIntent().getIntExtra(MAX_IMAGE_COUNT, 9);
        // These extras describe an optional custom camera activity: its class name, one int extra
        // (key, value defaulting to 1) and a request code defaulting to 1.
        fileUri=getIntent().getParcelableExtra("fileUri");
        String classPath=getIntent().getStringExtra("classPath");
        String key=getIntent().getStringExtra("key");
        int value=getIntent().getIntExtra("value",1);
        int requestCode=getIntent().getIntExtra("requestCode",1);
        if(!TextUtils.isEmpty(classPath)) {
            onStartCameraListener=()->startActivityByName(classPath,key,value,requestCode);
        }

        // A limit of zero or less finishes immediately. updateDoneBtn still runs, because finish
        // does not return early.
        if (maxImageCount <= 0) {
            finish();
        }
        updateDoneBtn();
    }
    /**
     * Starts an explicit intent to a class inside this app's package. Its result reaches the final
     * branch of onActivityResult only if requestCode differs from 10086 and 10087.
     */
    private void startActivityByName(String classPath,String key,int value,int requestCode) {
        Intent intent=new Intent();
        intent.setClassName(getPackageName(),classPath);
        intent.putExtra(key,value);
        startActivityForResult(intent, requestCode);
    }
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        View view = findViewById(R.id.view);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // The spacer is a ConstraintLayout child sized to the status bar height, because content
        // now draws under the status bar.
        layoutParams.height = PhotoUtils.getStatusBarHeight(this);
        view.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, since it reads getSupportActionBar.
        setDisplayHomeAsUpEnabled(true);
    }
    public void initView() {
        WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Three 2dp gaps are shared out over four columns. For example, with a width of 1080px and
        // 2dp equal to 6px, (1080 - 18) / 4 gives 265px.
        int gSize=(metrics.widthPixels- DensityUtils.dp2px(this,2)*3)/columnNumber;
        imageSize=gSize;
        recyclerView=findViewById(R.id.recyclerView);
        // The top padding is the status bar height plus 54dp, so the first row starts below that.
        recyclerView.setPadding(0, PhotoUtils.getStatusBarHeight(this)+DensityUtils.dp2px(this,27*2), 0, 0);
        mAdapter = new CommonRVAdapter<Photo>(this, datas, R.layout.photo_activity_photo_item) {
            @Override
            public void convert(int positon, CommonRVViewHolder holder,final Photo pic) {
                // position 0 is the camera tile
                if (positon == 0) {
                    RequestOptions options = new RequestOptions().centerCrop().dontAnimate()
                            .override(imageSize/2, imageSize/2)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(PhotoPickerActivity.this).load(R.drawable.photo_ic_camera)
                            .apply(options)
                            .into((ImageView) holder.getView(R.id.imageView));
                    // Holders are recycled between the camera tile and photo tiles. Every view
                    // state set on one branch is therefore reset on the other: checkbox
                    // visibility, checkbox listener and the item-level listener.
                    holder.setVisibility(R.id.checkbox, View.GONE);
                    holder.setVisibility(R.id.checkbox_click, View.GONE);
                    holder.setOnClickListener(R.id.checkbox_click, (View.OnClickListener)null);

                    holder.setOnClickListener(R.id.imageView, (view)->{
                        onCameraTileClick(view);
                    });
                    // Tapping anywhere on the camera tile also starts the camera.
                    holder.setOnClickListener(view->{
                        onCameraButtonClick(view);
                    });
                }else {
                    RequestOptions options = new RequestOptions().centerCrop().dontAnimate()
                            .override(imageSize, imageSize)
                            .placeholder(R.drawable.photo_ic_img_loading)
                            .error(R.drawable.photo_ic_img_load_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(PhotoPickerActivity.this)
                            .load(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(pic.getId())))
                            .apply(options).into((ImageView) holder.getView(R.id.imageView));

                    holder.setVisibility(R.id.checkbox, View.VISIBLE);
                    holder.setVisibility(R.id.checkbox_click, View.VISIBLE);

                    // The checkbox look is derived from membership in checkedPhotos, so redrawing
                    // a cell reflects the current selection.
                    if (checkedPhotos.contains(pic)) {
                        holder.setBackgroundRes(R.id.checkbox,R.drawable.photo_checkbox_checked);
                        holder.setImageResource(R.id.checkbox, R.drawable.photo_ic_done_checkbox);
                    } else {
                        holder.setBackgroundRes(R.id.checkbox,R.drawable.photo_checkbox_defult);
                        holder.setImageResource(R.id.checkbox, 0);
                    }

                    holder.setOnClickListener(R.id.checkbox_click, (view)->{
                        toggleCheckedPhoto(pic, positon, view);
                    });
                    holder.setOnClickListener(R.id.imageView, (view)->{
                        startImagePager(positon, view);
                    });
                    // Clears the item-level camera listener this holder may still carry from being
                    // the camera tile.
                    holder.setOnClickListener(null);
                }

            }
                // Sends the checked list, the adapter position (counting the camera tile) and the
                // limit. Results come back as request 10086.
                private void startImagePager(int positon,View view) {
                    Intent intent=new Intent();
                    intent.setClass(PhotoPickerActivity.this, ImagePagerActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putParcelableArrayList("checkedPhotos",checkedPhotos);
                    intent.putExtras(bundle);
                    intent.putExtra("position", positon);
                    intent.putExtra(MAX_IMAGE_COUNT, maxImageCount);
                    startActivityForResult(intent, 10086);
                }

                private void onCameraTileClick(@NonNull View view) {
                    if (onStartCameraListener != null) {
                        onStartCameraListener.onStartCamera();
                    } else {
                        // Falls back to the built-in camera, writing to fileUri, with request
                        // 10087.
                        PhotoUtils.startCamera(PhotoPickerActivity.this,fileUri,10087);
                    }
                }

            private void toggleCheckedPhoto(Photo pic, int position, @NonNull View view) {
                if (checkedPhotos.contains(pic)) {
                    checkedPhotos.remove(pic);
                } else {
                    // At the limit, nothing changes. For example, with 9 of 9 checked, a tap on an
                    // unchecked photo only shows "已选择9张图片".
                    if (checkedPhotos.size() >= maxImageCount) {
                        Snackbar.make(recyclerView, "已选择" + maxImageCount + "张图片", Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    checkedPhotos.add(pic);
                }
                // Only the toggled cell is rebound, then the button label and enabled state are
                // refreshed.
                mAdapter.notifyItemChanged(position);
                updateDoneBtn();
            }
            private void onCameraButtonClick(@NonNull View view) {
                if (onStartCameraListener != null) {
                    onStartCameraListener.onStartCamera();
                } else {
                    PhotoUtils.startCamera(PhotoPickerActivity.this,fileUri,10087);
                }
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(PhotoPickerActivity.this, columnNumber));
        int space=DensityUtils.dp2px(this,2);
        RecyclerView.ItemDecoration itemDecoration=new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the bottom edge gets spacing, 2dp between rows.
                outRect.bottom=space;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        menuTv=findViewById(R.id.menuTv);
        menuTv.setOnClickListener(this);
        listAdapter = new PopupDirectoryListAdapter(Glide.with(this), directories);
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        listPopupWindow.setAnchorView(menuTv);
        listPopupWindow.setAdapter(listAdapter);
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.TOP);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();
                // Exactly one directory stays selected: the tapped one.
                for (int i = 0; i < directories.size(); i++) {
                    if (i == position) {
                        directories.get(i).setSelected(true);
                    } else {
                        directories.get(i).setSelected(false);
                    }
                }
                PhotoDirectory directory = directories.get(position);
                menuTv.setText(directory.getName());
                // Checks do not carry over between directories. The grid is rebuilt with the
                // camera tile first and scrolled to the top.
                checkedPhotos.clear();
                mAdapter.clear();
                mAdapter.add(new Photo());
                for (Photo pic : directories.get(position).getPhotos()) {
                    mAdapter.add(pic);
                }
                updateDoneBtn();
                recyclerView.scrollToPosition(0);
            }
        });
        btnTv=findViewById(R.id.btnTv);
        btnTv.setOnClickListener(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086) {
            if (resultCode==Activity.RESULT_OK) {
                // A null or empty path list leaves the picker open. Otherwise the paths are
                // forwarded to the caller as the result.
                String[] checkedPhotoPaths = data.getStringArrayExtra("checkedPhotos");
                if (checkedPhotoPaths == null || checkedPhotoPaths.length == 0) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("checkedPhotos", checkedPhotoPaths);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else if(resultCode==RESULT_SNCY) {
                checkedPhotos.clear();
                ArrayList<Photo> mList=data.getParcelableArrayListExtra("checkedPhotos");
                checkedPhotos.addAll(mList);
                mAdapter.notifyDataSetChanged();
                updateDoneBtn();
            }
        }else if (requestCode == 10087) {
            if (resultCode==Activity.RESULT_OK) {
                // The built-in camera's success is returned with an empty intent, so the result
                // carries no extras.
                setResult(resultCode,new Intent());
                finish();
            }
        }else {
            // Results of the custom camera activity are forwarded to the caller unchanged on
            // RESULT_OK.
            if (resultCode==Activity.RESULT_OK) {
                setResult(resultCode,data);
                finish();
            }
        }
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id == R.id.menuTv) {
            if (listPopupWindow.isShowing()) {
                listPopupWindow.dismiss();
            } else if(!isFinishing()) {
                listPopupWindow.show();
            }
        }else if(id == R.id.btnTv) {
            // Copied so the IO thread iterates a list that later taps on the UI thread cannot
            // change.
            final List<Photo> picked = new ArrayList<>(checkedPhotos);
            Observable.fromCallable(() -> savePickedPhotos(picked))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String[]>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // The disposable is kept so onDestroy can cancel an unfinished save.
                            // The button is disabled to stop a second save from starting.
                            disposable=d;
                            btnTv.setEnabled(false);
                        }
                        @Override
                        public void onNext(@NonNull String[] strings) {
                            Intent intent = new Intent();
                            intent.putExtra("checkedPhotos", strings);
                            // fromCallable emits once, so the result is set before onComplete
                            // finishes the activity.
                            setResult(Activity.RESULT_OK, intent);
                        }
                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failed save keeps the picker open and re-enables the button so the
                            // user can retry.
                            if(!TextUtils.isEmpty(e.getMessage())) {
                                SnackBarUtils.errorShort(btnTv,e.getMessage());
                            }
                            disposable=null;
                            btnTv.setEnabled(true);
                        }
                        @Override
                        public void onComplete() {
                            disposable=null;
                            finish();
                        }
                    });
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity_photo_picker);
        translucentStatusBar(this,true);
        initToolBar();
        setTitle("");
        initView();
        initData();
    }
    /**
     * Non-null only while a save is running, from onSubscribe until onError or onComplete.
     */
    private Disposable disposable;
    @Override
    public void onDestroy() {
        // Disposing stops the save's callbacks from reaching a destroyed activity.
        if (disposable!=null) {
            disposable.dispose();
            disposable=null;
        }
        datas.clear();
        super.onDestroy();
    }
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar!=null) {
            supportActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
        // The navigation listener is installed whatever the argument is.
        toolbar.setNavigationOnClickListener((view)->{
            onNavigationClick(view);
        });
    }
    /**
     * Runs on the IO thread. The output array keeps the input order, and any exception from
     * savePhotos stops the loop and goes to onError.
     */
    private String[] savePickedPhotos(List<Photo> photos) throws Exception {
        String[] checkedPhotoPaths = new String[photos.size()];
        for (int i = 0; i < photos.size(); i++) {
            checkedPhotoPaths[i]=PhotoUtils.savePhotos(PhotoPickerActivity.this,
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(photos.get(i).getId())));
        }
        return checkedPhotoPaths;
    }
}
