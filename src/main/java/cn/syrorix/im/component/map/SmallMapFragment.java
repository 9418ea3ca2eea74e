/*
 * Shows a small map that follows the device position and reports the address of that position to a
 * listener. initUI sets up the map and a location client that asks for a fix every 3 seconds. Each
 * fix received by MyLocationListener updates the position marker, recenters the map and starts a
 * reverse geocode, and the GeoCoder callback hands that result to mapListener. onPause and
 * onResume stop and restart location updates, and onDestroy releases the client, the map view and
 * the geocoder. setMapListener must be called before onViewCreated for the listener to hide the
 * view.
 */
package cn.syrorix.im.component.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.BaseFragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.syrorix.im.component.SyrorixMapListener;
import com.syrorix.im.component.MapPoiInfo;
import com.yuyh.library.utils.StringUtils;

@SuppressLint("NonConstantResourceId")
public class SmallMapFragment extends BaseFragment {
    private LocationClient mLocClient;

    @BindView(R.id.mapView)
    public MapView mapView;
    private BaiduMap mBaiduMap;
    private GeoCoder mGeoCoder;
    /**
     * Last received position, null until the first fix; until then the current-location click does
     * nothing.
     */
    private LatLng mLocationLatLng;

    /**
     * Optional receiver of reverse-geocoded positions and of the hide-map choice; while it is
     * null, results are dropped.
     */
    private SyrorixMapListener mapListener;

    private void initGeoCoder() {
        mGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener resultListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A missing or failed reverse-geocode result is ignored without reporting
                // anything.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                MapPoiInfo entity = MapPoiInfo.newInstance(reverseGeoCodeResult.getAddress(), reverseGeoCodeResult.getLocation().longitude, reverseGeoCodeResult.getLocation().latitude, reverseGeoCodeResult.getAddress());
                // A position of exactly 0,0, or an entity whose getName() is empty, is treated as
                // unusable and not reported.
                if (entity.getLat() == 0 && entity.getLng() == 0) {
                    return;
                }
                if (StringUtils.isEmpty(entity.getName())) {
                    return;
                }
                if (mapListener != null) {
                    mapListener.onCurrentLocation(entity);
                }
            }
        };
        mGeoCoder.setOnGetGeoCodeResultListener(resultListener);
    }

    private void initUI() {
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.setPadding(10, 0, 0, 10);
        //隐藏缩放控件
        mapView.showZoomControls(false);
        //地图状态
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(16f);
        mBaiduMap.setMapStatus(update);

        // If the location client cannot be created, the method stops here: mLocClient stays null,
        // which onPause and onResume check, and the geocoder is never created.
        try {
            mLocClient = new LocationClient(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        myLocationListener = new MyLocationListener();
        mLocClient.registerLocationListener(myLocationListener);

        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setOpenGps(true);
        locationOption.setCoorType("gcj02");
        // A fix is requested every 3000 ms, and each one recenters the map and triggers a reverse
        // geocode.
        locationOption.setScanSpan(3000);
        mLocClient.setLocOption(locationOption);
        mBaiduMap.setMyLocationEnabled(true);

        //init geo coder instance
        initGeoCoder();
        // The geocoder is created before the client starts because every fix calls reverseGeoCode,
        // which uses it.
        mLocClient.start();
    }

    private void reverseGeoCode(LatLng mLatLng) {
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        // Looks up the address within a radius of 1000 around the point, first page of up to 20
        // results; the answer arrives in the callback set in initGeoCoder.
        ReverseGeoCodeOption option = reverseGeoCodeOption.location(mLatLng).newVersion(1).radius(1000).pageSize(20).pageNum(0);
        mGeoCoder.reverseGeoCode(option);
    }

    @OnClick
    public void onCurrentLoc() {
        //更新地图位置
        if (mLocationLatLng != null) {
            // Recenters on the last fix and asks for its address again, so the listener receives
            // the current location on demand.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(mLocationLatLng);
            mBaiduMap.animateMapStatus(update);
            reverseGeoCode(mLocationLatLng);
        }
    }

    @Override
    public void onDestroy() {
        // The try block keeps a failing release step from skipping super.onDestroy(); setting
        // mapView to null makes any later location callback return early.
        try {
            if (mLocClient != null) {
                mLocClient.unRegisterLocationListener(myLocationListener);
                mLocClient.stop();
            }
            if (mBaiduMap != null) {
                mBaiduMap.setMyLocationEnabled(false);
            }
            if (mapView != null) {
                mapView.onDestroy();
                mapView = null;
            }
            mGeoCoder.destroy();
            mBaiduMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Removing the listener and stopping the client pairs with the register and start in
        // onResume, so no fixes arrive while paused.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myLocationListener);
            if (mLocClient.isStarted()) {
                mLocClient.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (mLocClient != null) {
            mLocClient.registerLocationListener(myLocationListener);
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            }
        }
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_map_small;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        // A hidden map still initialises and tracks location; only the view becomes GONE, so
        // location reports keep reaching the listener.
        if (mapListener != null && mapListener.isHideMap()) {
            view.setVisibility(View.GONE);
        }
    }

    public class MyLocationListener extends BDAbstractLocationListener {
        private MyLocationListener() {
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // mapView is null after onDestroy, so a fix delivered afterwards is dropped.
            if (bdLocation == null || mapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            // Feeds the fix and its accuracy radius to the my-location layer that initUI enabled.
            mBaiduMap.setMyLocationData(locData);
            //保存坐标
            double lat = bdLocation.getLatitude();
            double lng = bdLocation.getLongitude();
            // Stored for the current-location click before the map recenters.
            mLocationLatLng = new LatLng(lat, lng);
            //更新地图位置
            LatLng ll = new LatLng(lat, lng);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(update);
            reverseGeoCode(ll);
        }
    }

    /**
     * Created in initUI and used for both registering and unregistering, which must refer to the
     * same instance.
     */
    private MyLocationListener myLocationListener;

    public void setMapListener(SyrorixMapListener listener) {
        mapListener = listener;
    }

}
