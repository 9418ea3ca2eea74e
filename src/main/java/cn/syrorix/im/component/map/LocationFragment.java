/*
 * Shows a map with a list of nearby places and lets the user pick one. A LocationClient reports
 * the device position every 3 s. The first fix centers the map and starts a reverse geocode, whose
 * result fills the list with the address plus nearby POIs. When pickCurrent is false, dragging the
 * map drops a marker at the new center and geocodes it again, unless the move came from a list tap
 * or an activity result (the click flag). selectItemIndex is shared by row binding, taps and
 * getSelectedMapPoi. initUI must run after the views are bound, and lifecycle calls are forwarded
 * to the MapView and the location client.
 */
package cn.syrorix.im.component.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.BaseFragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.im.component.SyrorixMapListener;
import com.syrorix.im.component.MapPoiInfo;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图Fragment
 */
@SuppressLint("NonConstantResourceId")
public class LocationFragment extends BaseFragment implements BaiduMap.OnMapStatusChangeListener {
    /**
     * Argument key read in onViewCreated. When the key or the bundle is absent, the default is
     * true, which hides the pin and the row check icons and stops map moves from geocoding again.
     */
    public static final String EXTRA_PICK_CURRENT = "extra_pick_current";

    @BindView(R.id.locLoadingLayout)
    public LoadingLayout locLoadingLayout;
    @BindView(R.id.ptrFrameLayout)
    public PtrFrameLayout ptrFrameLayout;
    @BindView(R.id.mRecyclerView)
    public RecyclerView mRecyclerView;
    @BindView(R.id.mapView)
    public MapView mapView;
    @BindView(R.id.pinView)
    public ImageView pinView;
    @BindView(R.id.originView)
    public ImageView originView;
    /**
     * Latest device fix. initUI first sets it to the map's initial center so that onCurrentLoc has
     * a target before any fix arrives.
     */
    private LatLng mLocationLatLng;
    /**
     * Marker placed at the map center when a drag finishes. It is removed when the next move
     * starts, and the floating pinView is shown in its place.
     */
    private Overlay overlay;
    private BitmapDescriptor mark;
    private LocationClient mLocClient;
    private String mLocationValue;
    private GeoCoder mGeoCoder;
    private boolean pickCurrent = true;
    private LocationAdapter mAdapter;
    private String mCity;
    /**
     * Adapter position of the highlighted row, read by onBindViewHolder and getSelectedMapPoi. It
     * is reset to 0, which is normally the geocoded address row, whenever a new place is looked
     * up.
     */
    private int selectItemIndex;
    /**
     * Set before a camera move caused by a list tap or activity result. The next
     * onMapStatusChangeFinish then skips geocoding (which would replace the list) and clears the
     * flag.
     */
    private boolean click = false;
    /**
     * Optional; every use checks for null.
     */
    private SyrorixMapListener mapListener;

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * Receives the periodic fixes requested in initUI.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        private MyLocationListener() {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {

            // onDestroy sets mapView to null, so fixes that arrive after destruction are dropped
            // here.
            if (location == null || mapView == null) {
                return;
            }

            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            mLocationLatLng = new LatLng(latitude, longitude);
            // Only the first fix recenters and geocodes. Later fixes only move the location dot
            // and update mLocationLatLng, so the map does not jump while the user is dragging it.
            if (!firstLocInit) {
                firstLocInit = true;
                LatLng ll = new LatLng(latitude, longitude);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                reverseGeoCode(ll);
            }
        }
    }

    private BaiduMap mBaiduMap;
    private MyLocationListener myLocationListener;
    private boolean firstLocInit;

    /**
     * Must run before any reverseGeoCode call. Its listener rebuilds the adapter contents on each
     * successful result.
     */
    private void initGeoCoder() {
        // 初始化搜索模块，注册事件监听
        mGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On failure the previous list stays in place and the loading status is left
                // unchanged.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详情地址获取出错（也可能没有网络）
                    return;
                }
                String address;
                // Cleared first so that each result replaces the list rather than adding to it.
                mAdapter.clearNotify();
                mLocationValue = result.getAddress();
                address = mLocationValue;
                mCity = result.getAddressDetail().city;
                // The full address becomes row 0, as both name and description, but only if it is
                // not empty. For example, an address plus 3 POIs gives 4 rows, while an empty
                // address with 3 POIs gives 3.
                MapPoiInfo base = MapPoiInfo.newInstance(address, result.getLocation().longitude, result.getLocation().latitude, address);
                List<MapPoiInfo> list = new ArrayList<>();
                if (!TextUtils.isEmpty(address)) {
                    list.add(base);
                }
                List<PoiInfo> poiList = result.getPoiList();
                if (poiList != null && poiList.size() > 0) {
                    for (PoiInfo poiInfo : poiList) {
                        String name = poiInfo.name;
                        LatLng latLng1 = poiInfo.location;
                        double latitude1 = latLng1.latitude;
                        double longitude1 = latLng1.longitude;
                        String loc = poiInfo.address;
                        // Arguments follow the same name, lng, lat, desc order used for the
                        // address row above.
                        MapPoiInfo info = MapPoiInfo.newInstance(name, longitude1, latitude1, loc);
                        list.add(info);
                    }
                }
                //加载地址
                mAdapter.addItemsNotify(list);
                //list数据加载
                locLoadingLayout.setStatus(LoadingLayout.Success);
            }
        };
        mGeoCoder.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Runs once from onViewCreated. The map, location options, geocoder and adapter are all set up
     * before the client is started at the end, so the first fix always finds them ready.
     */
    private void initUI() {
        mark = BitmapDescriptorFactory.fromResource(2131232856);
        if (pickCurrent) {
            pinView.setVisibility(View.GONE);
        }
        // 初始化地图
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.setPadding(10,0,0,10);
        mapView.showZoomControls(false);
        float zoomLevel = 16f;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        // Seeds the fallback position with the map's initial center.
        mLocationLatLng = mBaiduMap.getMapStatus().target;
        mBaiduMap.setOnMapStatusChangeListener(this);
        // 定位初始化
        try {
            // If construction throws, the exception is printed and mLocClient stays null. Every
            // later use of it is guarded.
            mLocClient = new LocationClient(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        myLocationListener = new MyLocationListener();
        if (mLocClient != null) {
            mLocClient.registerLocationListener(myLocationListener);
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);
        // Asks for coordinates in the gcj02 system, with a new fix every 3000 ms.
        option.setCoorType("gcj02");
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        if (mLocClient != null) {
            mLocClient.setLocOption(option);
        }
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        initGeoCoder();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        //头布局添加分割线
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(false);
        mRecyclerView.addItemDecoration(itemDecoration);
        mAdapter = new LocationAdapter(getContext(), new ArrayList<>());
        // Tap handler: it selects the row, redraws every row so the check icon moves, pans the map
        // to the row's position, and reports the row to mapListener.
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(mAdapter) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                // Set before the pan so that the resulting move-finish callback does not geocode
                // and replace the list the user just tapped in.
                click = true;
                selectItemIndex = position;
                mAdapter.notifyDataSetChanged();
                MapPoiInfo info = mAdapter.getItem(position);
                mLocationValue = info.getName();
                MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.newLatLng(new LatLng(info.getLat(), info.getLng()));
                mBaiduMap.animateMapStatus(mapStatusUpdate1);
                if (mapListener != null) {
                    mapListener.onMapPoiClick(info);
                }
            }
        };
        mRecyclerView.setAdapter(adapterWithHF);
        // 开启定位
        if (mLocClient != null) {
            // Started last, so fixes arrive only after the geocoder and adapter exist.
            mLocClient.start();
        }
    }

    /**
     * Asks for the address and the first page of up to 20 POIs within 1000 m of ll. The answer
     * arrives asynchronously in the listener from initGeoCoder.
     */
    private void reverseGeoCode(LatLng ll) {
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(ll)
                .newVersion(1)
                .radius(1000)
                .pageSize(20)
                .pageNum(0);
        mGeoCoder.reverseGeoCode(option);
    }

    /**
     * Takes a place chosen on another screen from the extras "lat", "lng", "address" and "name".
     * Missing coordinates default to 0.0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        double lat = data.getDoubleExtra("lat", 0.0);
        double lng = data.getDoubleExtra("lng", 0.0);
        String address = data.getStringExtra("address");
        String name = data.getStringExtra("name");
        // Stops the camera move below from geocoding and overwriting the inserted row.
        click = true;
        MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
        mBaiduMap.animateMapStatus(mapStatusUpdate1);
        selectItemIndex = 0;
        MapPoiInfo info = new MapPoiInfo();
        info.setDesc(address);
        info.setLat(lat);
        info.setLng(lng);
        info.setName(name);
        // Inserts the chosen place at position 0 and selects it. notifyItemChanged(1) then rebinds
        // the former first row, now shifted to 1, so its check icon is cleared.
        mAdapter.addItemNotify(info, 0);
        mAdapter.notifyItemChanged(1);
        mLocationValue = name;
        originView.setImageResource(2131232854);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Wired to originView clicks by the binding class.
     */
    @OnClick()
    public void onCurrentLoc() {
        // Returns to the latest fix and rebuilds the list for it. reverseGeoCode is called
        // directly because in pick-current mode the move-finish callback returns without
        // geocoding.
        if (mLocationLatLng != null) {
            selectItemIndex = 0;
            originView.setImageResource(2131232855);
            MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.newLatLng(mLocationLatLng);
            mBaiduMap.animateMapStatus(mapStatusUpdate1);
            reverseGeoCode(mLocationLatLng);
        }
    }

    /**
     * Stops location updates before destroying the map. Setting mapView to null makes any late
     * listener callback return early. Exceptions are swallowed so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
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
            // 退出时销毁定位
            mGeoCoder.destroy();
            mBaiduMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Both overloads do the same thing. A marker exists only after a finished move in pick mode;
     * it is swapped for the floating pin while the map moves.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        if (overlay != null) {
            overlay.remove();
            pinView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        if (overlay != null) {
            overlay.remove();
            pinView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In pick-current mode nothing happens after a move. Otherwise a marker is placed at the new
     * center.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (pickCurrent) {
            return;
        }
        if (mBaiduMap != null) {
            MarkerOptions overlayOptions = new MarkerOptions()
                    .position(mapStatus.target)
                    .icon(mark).zIndex(0)
                    .draggable(true);
            overlay = mBaiduMap.addOverlay(overlayOptions);
            pinView.setVisibility(View.GONE);
        }
        // A user drag shows the loading state, geocodes the new center and selects row 0 of the
        // coming result. A programmatic move only clears the flag.
        if (!click) {
            locLoadingLayout.setStatus(LoadingLayout.Loading);
            reverseGeoCode(mapStatus.target);
            selectItemIndex = 0;
        } else {
            click = false;
        }
    }

    /**
     * Location updates stop while the fragment is paused. onResume registers the listener again
     * and restarts the client. Both methods guard against a client that failed to construct.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myLocationListener);
            if (mLocClient.isStarted()) {
                // 退出时销毁定位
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
        return 2131493146;
    }

    /**
     * Arguments are read before initUI because initUI uses pickCurrent to hide the pin.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            pickCurrent = bundle.getBoolean(EXTRA_PICK_CURRENT, true);
        }
        initUI();
        // 隐藏地图
        if (mapListener != null && mapListener.isHideMap()){
            view.findViewById(R.id.view_loc_map_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 截屏地图
     */
    public void screenshot(){
        //未选择
        if (getSelectedMapPoi() == null) {
            return;
        }
        //隐藏位置
        mBaiduMap.setMyLocationEnabled(false);
        // Turns off the location dot so it is not captured, and does not turn it back on. The
        // bitmap is posted on the RxBus key "tag_map_snapshot". Nothing is captured when
        // getSelectedMapPoi returns null.
        mBaiduMap.snapshot(bitmap -> RxBus.get().withKey("tag_map_snapshot").send(bitmap));
    }

    public String getCity() {
        return mCity;
    }

    /**
     * Returns the row at selectItemIndex. That index starts at 0, so before any tap this is the
     * first row.
     */
    public MapPoiInfo getSelectedMapPoi() {
        return mAdapter.getItem(selectItemIndex);
    }

    /**
     * Inner class, so row binding reads the fragment's pickCurrent and selectItemIndex directly.
     */
    public class LocationAdapter extends BaseViewAdapter<MapPoiInfo> {
        public LocationAdapter(Context context, List<MapPoiInfo> list) {
            super(context, list);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder cacheViewHolder, int position) {
            TextView tvName = cacheViewHolder.textView(R.id.tvName);
            TextView tvAddress = cacheViewHolder.textView(R.id.tvAddress);
            ImageView ivSelected = cacheViewHolder.imageView(R.id.ivSelect);
            MapPoiInfo kmLocation = getItem(position);
            tvName.setText(kmLocation.getName());
            tvAddress.setText(kmLocation.getDesc());
            // In pick-current mode the icon is hidden. Otherwise only the selected row gets the
            // check image, and other rows have their drawable cleared so that recycled views do
            // not keep a stale check.
            ivSelected.setVisibility(pickCurrent ? View.GONE : View.VISIBLE);
            if (selectItemIndex == position) {
                ivSelected.setImageResource(2131232889);
            } else {
                ivSelected.setImageDrawable(null);
            }
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = createView(viewGroup, 2131493242);
            return new CacheViewHolder(rootView);
        }
    }

    /**
     * May be null. It is used for tap reports and for the hide-map check in onViewCreated.
     */
    public void setMapListener(SyrorixMapListener mapListener) {
        this.mapListener = mapListener;
    }
}
