/*
 * Lets the user pick a location on a map and returns it over RxBus. The activity fills its frame
 * layout with a location-pick map fragment. A click on a point of interest posts an event carrying
 * that point, the action "ACTION_SELECT" and the activity's tag, then closes the screen.
 */
package com.syrorix.pms.view.activity.sign;

import android.os.Bundle;

import com.syrorix.base.manager.RxBus;
import com.syrorix.im.component.SyrorixMap;
import com.syrorix.im.component.SyrorixMapListener;
import com.syrorix.im.component.MapPoiInfo;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.model.RxBusPostInfo;

public class PickAddressActivity extends AppBaseActivity {

    @Override
    public void initView() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, SyrorixMap.getMapFactory().buildLocationPickMapFragment(new SyrorixMapListener() {
            @Override
            public void onMapPoiClick(MapPoiInfo poi) {
                // Receivers can match on the tag and the action to tell this result apart from
                // other events on the bus.
                RxBus.get().post(new RxBusPostInfo().setTag(tag).setAction("ACTION_SELECT").setData(poi));
                finish();
            }

            @Override
            public void onCurrentLocation(MapPoiInfo poi) {

            }

            @Override
            public boolean isHideMap() {
                return false;
            }
        })).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sign_optional_address));
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.pms_sign_activity_pick_address);
        // initView needs the content view set first, because it places the fragment into
        // R.id.frameLayout from that layout.
        initView();
        initData();
    }

    @Override
    public void initData() {
        super.initData();
    }

}
