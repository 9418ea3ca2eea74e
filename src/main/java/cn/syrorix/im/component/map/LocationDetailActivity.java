/*
 * Displays one location on a map with its name and description, tracks the device's own position,
 * and offers driving navigation to the location or forwarding of the chat message it came from.
 * injectDependencies reads the target point, texts and message id from the intent. onCreate then
 * calls initUi, which builds the map, geocoder and location client only when location permission
 * is already held; otherwise it requests permission and runs again once it is granted. Each
 * location fix updates the "my location" layer, mLocationLatLng and startName, and then starts a
 * reverse geocode whose address can replace startName. The navigation dialog and the forward menu
 * read this shared state, while onPause and onResume stop and restart the location client.
 */
package cn.syrorix.im.component.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.ShareActivity;
import cn.com.obmenix.pm.util.AMapUtil;
import cn.com.obmenix.pm.util.PmUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.thefinestartist.utils.etc.PackageUtil;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 显示地点详情的页面
 * <p>
 * 可以进行导航操作
 */
@SuppressLint("NonConstantResourceId")
public class LocationDetailActivity extends ToolbarActivity implements
        BDLocationListener, OnGetGeoCoderResultListener, EasyPermissions.PermissionCallbacks {
    /**
     * Intent extra keys. When absent, lat and lng default to 0 and the message id defaults to -1.
     */
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_CITY = "extra_city";
    public static final String EXTRA_DESC = "extra_desc";
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_LNG = "extra_lng";
    public static final String EXTRA_MID = "extra_mid";
    public static final String EXTRA_LOC = "extra_loc";
    private static final int RC_LOCATION = 300;

    /**
     * Set by LocationDetailActivity_ViewBinding, which also wires the origin and navigation views
     * to onCurrentLoc and onLocNav.
     */
    @BindView(R.id.loc_name)
    public TextView locTv;

    @BindView(R.id.loc_desc)
    public TextView descTv;

    @BindView(R.id.map_view)
    public MapView mapView;

    @BindView(R.id.origin)
    public ImageView originView;

    /**
     * Target point from the intent; when both extras are missing it is (0,0).
     */
    private LatLng latLng;
    private String address;
    private String desc;
    private String city;
    /**
     * -1 means there is no message to forward, and it keeps the forward menu item hidden.
     */
    private long mid;
    /**
     * Start point for navigation. initUi sets it to the map centre, which is the target, and each
     * fix replaces it, so before the first fix it equals latLng.
     */
    private LatLng mLocationLatLng;
    /**
     * mBaiduMap, mLocClient and mSearch stay null until initUi passes its permission check, which
     * is why onDestroy, onPause and onResume check them for null.
     */
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private GeoCoder mSearch;
    /**
     * Label for the navigation start. It stays null until a fix or a reverse geocode provides an
     * address.
     */
    private String startName;

    private boolean firstLocInit;

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        double lat = intent.getDoubleExtra(EXTRA_LAT, 0);
        double lng = intent.getDoubleExtra(EXTRA_LNG, 0);
        latLng = new LatLng(lat, lng);
        address = intent.getStringExtra(EXTRA_ADDRESS);
        city = intent.getStringExtra(EXTRA_CITY);
        desc = intent.getStringExtra(EXTRA_DESC);
        mid = intent.getLongExtra(EXTRA_MID, -1);
        // Rebuilds the options menu so that onCreateOptionsMenu sees the mid just read.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_location_detail);
        setTitle(R.string.pm_nav_detail);
        initUi();
    }

    @Override
    public void onDestroy() {
        // Each resource is released only if initUi created it. Any exception is printed, so
        // super.onDestroy still runs.
        try {
            if (null != mSearch) {
                mSearch.destroy();
            }

            if (null != mLocClient) {
                // Removes the listener before stopping the client, in the same order as onPause.
                mLocClient.unRegisterLocationListener(this);
                mLocClient.stop();
            }

            if (null != mBaiduMap) {
                mBaiduMap.setMyLocationEnabled(false);
            }

            if (null != mapView) {
                mapView.onDestroy();
                mapView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @AfterPermissionGranted(RC_LOCATION)
    public void initUi() {
        // Both coarse and fine location are required. Without them the request dialog is shown and
        // initUi returns with the map untouched, until EasyPermissions runs it again after the
        // grant.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, PmUtils.getPermissionRequestMessage(this,Manifest.permission.ACCESS_FINE_LOCATION),
                    RC_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            return ;
        }
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 设置地图显示内容距离四个边界的距离
        mapView.setPadding(10, 0, 0, 10);

        // 隐藏缩放控件
        mapView.showZoomControls(false);

        // 获取地址位置 通过经纬度
        mSearch = GeoCoder.newInstance();
        // Reverse-geocode answers come back to this activity's onGetReverseGeoCodeResult.
        mSearch.setOnGetGeoCodeResultListener(this);

        // Centres the map on the target at zoom 16, then reads that centre back as the initial
        // navigation start point.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 16.0f);
        mBaiduMap.setMapStatus(u);
        mLocationLatLng = mBaiduMap.getMapStatus().target;

        try {
            // A failure anywhere in this block is printed and skipped, so the texts and the marker
            // below are still set.
            mLocClient = new LocationClient(getApplicationContext());
            mLocClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置定位模式
            option.setOpenGps(true);
            // 设置是否使用gps
            option.setCoorType("gcj02");
            // 设置返回经纬度坐标类型
            option.setScanSpan(10000);
            // 设置发起定位请求的间隔，单位ms
            mLocClient.setLocOption(option);
            // Enables the layer that onReceiveLocation fills through setMyLocationData.
            mBaiduMap.setMyLocationEnabled(true);
            mLocClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        locTv.setText(address);
        descTv.setText(desc);

        // add marker overlay
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.pm_location_mark);
        // The marker sits at the target above lower overlays, at z-index 9, and can be dragged.
        // Dragging it does not change latLng, because no drag listener is set here.
        MarkerOptions ooA = new MarkerOptions().position(latLng)
                .icon(marker).zIndex(9).draggable(true);
        mBaiduMap.addOverlay(ooA);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single "forward" item, and only when a message id was passed.
        if (-1 != mid) {
            menu.add(getString(R.string.pm_forward))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @OnClick
    public void onCurrentLoc() {
        // Does nothing until initUi has set mLocationLatLng. Otherwise it swaps the icon and
        // animates the map to the start point, which before the first fix is the target itself.
        if (null != mLocationLatLng) {
            originView.setImageResource(R.drawable.pm_icon_origin_current);
            MapStatusUpdate mLatLng = MapStatusUpdateFactory.newLatLng(mLocationLatLng);
            mBaiduMap.animateMapStatus(mLatLng);
        }
    }

    @OnClick
    public void onLocNav() {
        // Item 0 opens a Baidu map driving route from the start point to the target; any other
        // item goes through AMapUtil instead.
        new MaterialDialog.Builder(this)
                .items(getString(R.string.pm_bdmap), getString(R.string.pm_amap))
                .itemsCallback((dialog, itemView, which, text) -> {
                            if (which == 0) {
                                RouteParaOption option = new RouteParaOption()
                                        .startPoint(mLocationLatLng)
                                        .endPoint(latLng)
                                        .startName(startName)
                                        .endName(address)
                                        .cityName(city);
                                // A failure to launch the route is printed and the dialog simply
                                // closes.
                                try {
                                    BaiduMapRoutePlan.openBaiduMapDrivingRoute(option, this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // If PackageUtil.isInstalled fails for this package name, a toast is shown
                                // and no route is started.
                                if(!PackageUtil.isInstalled("com.autonavi.minimap")) {
                                    toastMessage(R.string.pm_not_install_amap);
                                    return;
                                }
                                // With no start point yet, because initUi has not passed its
                                // permission check, the route is skipped without any message.
                                if (null == mLocationLatLng) {
                                    return;
                                }
                                // Coordinates are passed as decimal strings: the current start
                                // point first, then the target.
                                AMapUtil.startAmapRoute(this,
                                        "amap",
                                        String.valueOf(mLocationLatLng.latitude),
                                        String.valueOf(mLocationLatLng.longitude),
                                        startName,
                                        String.valueOf(latLng.latitude),
                                        String.valueOf(latLng.longitude),
                                        address,
                                        "0",
                                        "2");
                            }
                        }
                )
                .show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looks up the message by mid. If found, it is sent to ShareActivity as a one-element list
        // with "share_internal" set, and this activity finishes. If no message matches, nothing
        // starts; super is called either way.
        Message msg = AppClient.getInstance().getMessageManager().getMessageById(mid);
        if (null != msg) {
            Intent intent = new Intent(pmApp, ShareActivity.class);
            intent.putExtra("share_internal", true);
            ArrayList<Message> list = new ArrayList<>();
            list.add(msg);
            intent.putParcelableArrayListExtra("msg", list);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // startName is also set from getAddrStr on each fix, and the last non-null one wins.
        if (null != result && null != result.getAddress()) {
            startName = result.getAddress();
        }
    }

    @Override
    public void onPause() {
        // Pauses the map view after super, then removes the listener and stops the client so no
        // fixes arrive while paused. onResume reverses each step.
        super.onPause();
        mapView.onPause();
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(this);
            if (mLocClient.isStarted()) {
                mLocClient.stop();
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is ignored and leaves every field unchanged.
        if (location == null) {
            return;
        }
        MyLocationData locData;
        // Fills the "my location" layer with the fix's accuracy radius and position.
        locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        startName = location.getAddrStr();
        mBaiduMap.setMyLocationData(locData);
        mLocationLatLng = new LatLng(location.getLatitude(),
                location.getLongitude());

        if (!firstLocInit) {
            // 此处获取到第一次定位数据
            firstLocInit = true;

        }

        // Each fix starts a reverse geocode at the new position. With the 10000 ms scan span, that
        // is about one request every ten seconds while the activity is resumed.
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(mLocationLatLng);
        mSearch.reverseGeoCode(reverseGeoCodeOption);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanently denied permission leads to the settings dialog. A plain denial leaves
        // the screen without map setup until initUi runs again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The array is sized to perms so that toArray fills it in place.
            String[] stringArray = new String[perms.size()];
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.pm_permisstion)
                    .setRationale(PmUtils.getPermissionSettingsMessage(this,perms.toArray(stringArray)))
                    .build()
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // mLocClient is null until initUi has run past its permission check. The listener removed
        // in onPause is added back, and the client restarts only if it was stopped.
        if (mLocClient != null) {
            mLocClient.registerLocationListener(this);
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            }
        }
    }
}
