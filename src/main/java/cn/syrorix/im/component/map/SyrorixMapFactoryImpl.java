/*
 * Supplies the app's map features through SyrorixMapFactory. The constructor records privacy
 * consent, initialises the map SDK and selects GCJ-02 coordinates. The build methods return map
 * fragments with the listener attached, and getCurrentLocation performs a one-shot position
 * lookup. That lookup chains a LocationClient, a BDLocationListener and a GeoCoder: the first fix
 * stops the client and hands its point to the reverse geocoder, whose result reaches the listener
 * as a MapPoiInfo. Each call creates its own client and geocoder.
 */
package cn.syrorix.im.component.map;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.syrorix.im.component.SyrorixMapFactory;
import com.syrorix.im.component.SyrorixMapListener;
import com.syrorix.im.component.MapPoiInfo;
import com.yuyh.library.utils.StringUtils;

public class SyrorixMapFactoryImpl extends SyrorixMapFactory {
    private final Context context;
    /**
     * Consent flags are set before initialize, and the coordinate type is GCJ-02, which matches
     * the "gcj02" that getCurrentLocation requests from the location client.
     */
    public SyrorixMapFactoryImpl(Context context) {
        this.context = context;
        // SDK初始化
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.setAgreePrivacy(context,true);
        SDKInitializer.initialize(context);
        SDKInitializer.setCoordType(CoordType.GCJ02);

    }
    /**
     * Only reverse-geocode results are used. A result is dropped on error, at exactly (0,0), or
     * when StringUtils.isEmpty flags the address. In those cases the listener is never called. The
     * address fills both the name and address slots.
     */
    private GeoCoder initGeoCoder(SyrorixMapListener mapListener) {
        // The returned GeoCoder destroys itself at the start of its first reverse-geocode
        // callback, so it serves exactly one query.
        GeoCoder mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                mSearch.destroy();
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

                    return;
                }
                MapPoiInfo poiInfo = MapPoiInfo.newInstance(result.getAddress(),
                        result.getLocation().longitude,
                        result.getLocation().latitude,
                        result.getAddress());

                if (poiInfo.getLat() == 0 && poiInfo.getLng() == 0) {
                    return;
                }
                if (StringUtils.isEmpty(poiInfo.getName())) {
                    return;
                }
                if (mapListener != null) {
                    mapListener.onCurrentLocation(poiInfo);
                }
            }
        });
        return mSearch;
    }

    @Override
    public Fragment buildLocationPickMapFragment(SyrorixMapListener mapListener) {
        LocationFragment fragment = new LocationFragment();
        fragment.setMapListener(mapListener);
        return fragment;
    }

    @Override
    public Fragment buildMapFragment(SyrorixMapListener mapListener) {
        SmallMapFragment fragment = new SmallMapFragment();
        fragment.setMapListener(mapListener);
        return fragment;
    }

    @Override
    public void getCurrentLocation(SyrorixMapListener mapListener) {
        // If constructing the client throws, the error is printed and the map listener is never
        // called.
        LocationClient mLocClient = null;
        try {
            mLocClient = new LocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mLocClient != null){
            GeoCoder geoCoder = initGeoCoder(mapListener);
            // The listener receives both the client and the geocoder, so it can stop the first and
            // start a query on the second.
            mLocClient.registerLocationListener(new BDLocationListener(mLocClient,geoCoder));
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
            option.setOpenGps(true);//设置是否使用gps
            option.setCoorType("gcj02");//设置返回经纬度坐标类型
            // A 3000 ms span is set, but the listener stops the client on its first fix, so only
            // one fix is ever used.
            option.setScanSpan(3000);//设置发起定位请求的间隔，单位ms
            mLocClient.setLocOption(option);
            mLocClient.start();
        }

    }

    public static class BDLocationListener extends BDAbstractLocationListener {
        private final LocationClient mLocClient;
        private final GeoCoder mGeoCoder;

        public BDLocationListener(LocationClient mLocClient, GeoCoder mGeoCoder) {
            this.mLocClient = mLocClient;
            this.mGeoCoder = mGeoCoder;
        }
        @Override
        public void onReceiveLocation(BDLocation location){
            Log.e("SyrorixMapFactoryImpl", "onReceiveLocation: ");
            // Unregisters and stops the client before anything else, so no later fix can start
            // another query. A null fix destroys the unused geocoder and ends the lookup without
            // calling the map listener.
            mLocClient.unRegisterLocationListener(this);
            mLocClient.stop();
            if (location == null) {
                mGeoCoder.destroy();
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Log.e("SyrorixMapFactoryImpl", "onReceiveLocation: ["+longitude+", "+latitude+"]");
            LatLng ptCenter = new LatLng(latitude, longitude);
            reverseGeoCode(ptCenter);
        }
        private void reverseGeoCode(LatLng ptCenter) {
            // Requests addresses within 1000 of the fix, first page, 20 per page. initGeoCoder
            // reads only the result's address and location.
            ReverseGeoCodeOption option = new ReverseGeoCodeOption()
                    .location(ptCenter)
                    .newVersion(1)
                    .radius(1000)
                    .pageSize(20)
                    .pageNum(0);
            mGeoCoder.reverseGeoCode(option);
        }
    }

}
