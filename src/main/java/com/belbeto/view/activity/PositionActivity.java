/*
 * Shows the car's stored position and plans a walking or driving route to it from the user's
 * current location, chosen by a two-tab layout. onCreate binds the views, sets up the map and a
 * location client with a 2000 ms interval, and location() reads the car's address and coordinates
 * from QuickSimpleIO, starting the client only when a car is bound, its position is stored and the
 * network is up. Each successful fix stores mUserPoi and starts an asynchronous route search; the
 * matching callback shows the distance and draws an overlay. mRouteType, shared by the tab
 * listener and both callbacks, makes each callback ignore results for the other mode.
 */
package com.belbeto.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.belbeto.R;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.customview.DrivingOverlay;
import com.belbeto.view.customview.WalkOverlay;

import java.util.Iterator;
import java.util.List;

public class PositionActivity extends BaseActivity implements AMapLocationListener, RouteSearch.OnRouteSearchListener {
    @Bind(R.id.mAppBar)
    AppBarLayout mAppBar;
    @Bind(R.id.mMapView)
    TextureMapView mMapView;
    @Bind(R.id.mPlusZoomBtn)
    ImageButton mPlusZoomBtn;
    @Bind(R.id.mLessenZoomBtn)
    ImageButton mLessenZoomBtn;
    @Bind(R.id.mLocationBtn)
    LinearLayout mLocationBtn;
    @Bind(R.id.mTabLayout)
    TabLayout mTabLayout;
    @Bind(R.id.mDistanceText)
    TextView mDistanceText;
    private AMap mAMap;
    private QuickSimpleIO mSimpleIO;
    private AMapLocationClient mLocationClient;
    private LatLng mCarPoi; //车辆地图坐标
    private LatLng mUserPoi; //用户地图坐标
    /**
     * The tab listener removes and nulls both overlays on a mode change, and the route callbacks
     * draw a new one only while its field is null.
     */
    private DrivingOverlay mDrivingOverlay;
    private WalkOverlay mWalkOverlay;
    /**
     * These also serve as tab positions: init adds the tabs at these indexes and onTabSelected
     * stores tab.getPosition() into mRouteType, so 0 means walking and 1 means driving.
     */
    private final static int RUN = 0;
    private final static int DRIVING = 1;
    private int mRouteType = RUN;

    @Bind(R.id.car_position_hint)
    TextView carPositionHint;
    @Bind(R.id.mCarPositionText)
    TextView mCarPositionText;
    @Bind(R.id.mBottomNaviBar)
    LinearLayout mBottomNaviBar;
    @Bind(R.id.mRootLayout)
    LinearLayout mRootLayout;
    @Bind(R.id.mBackBtn)
    ImageButton mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);
        ButterKnife.bind(this);
        mMapView.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mSimpleIO = QuickSimpleIO.getInstance();
        mAMap = mMapView.getMap();
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(19)); //默认放大等级为19

        // Tabs go in at explicit positions so getTabAt(RUN) and getTabAt(DRIVING) find them; no
        // tab listener exists yet, since bindEvent runs in onStart.
        mTabLayout.addTab(mTabLayout.newTab(), RUN);
        mTabLayout.addTab(mTabLayout.newTab(), DRIVING);
        mTabLayout.getTabAt(RUN).setIcon(R.mipmap.ic_directions_run_white_24dp);
        mTabLayout.getTabAt(DRIVING).setIcon(R.mipmap.ic_directions_car_white_24dp);

        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Every fix at this 2000 ms interval reaches onLocationChanged and starts a new route
        // search.
        option.setInterval(2000);
        mLocationClient.setLocationOption(option);
        location();
    }

    private void location() {
        // The stored address is shown before the checks, so it appears even when no car is bound.
        mCarPositionText.setText(mSimpleIO.getString("address"));
        // Three outcomes: no vehicle frame number means no bound car, a missing lat or lng means
        // no known car position, and only otherwise is mCarPoi set and locating started.
        if (mSimpleIO.getString("vehicleFrameNo") == null || mSimpleIO.getString("vehicleFrameNo").equals("")) {
            Snackbar.make(mRootLayout, "暂未绑定车辆", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mSimpleIO.getString("lat")) || TextUtils.isEmpty(mSimpleIO.getString("lng"))) {
            Snackbar.make(mRootLayout, "暂无车辆位置", Snackbar.LENGTH_LONG).show();
        } else {
            // parseDouble throws on a stored value that is not a number; null and empty are
            // checked above.
            double carLat = Double.parseDouble(mSimpleIO.getString("lat"));
            double carLng = Double.parseDouble(mSimpleIO.getString("lng"));
            mCarPoi = new LatLng(carLat, carLng);
            // Without a network the client is not started, so no fix and no route search follow.
            if (Utils.isNetworkAvailable(PositionActivity.this)) {
                mLocationClient.startLocation();
            } else {
                Snackbar.make(mRootLayout, "当前网络不可用", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached in onStart; bindEvent drops the tab listener of the last start.
        bindEvent();
    }

    /**
     * Runs on every onStart, replacing the click listeners on the back and location buttons each
     * time.
     */
    private void bindEvent() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With an overlay the camera first fits its span; when the user has been located, a zoom
        // to the user's point at level 18 is issued after that.
        mLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PositionActivity", "定位");
                if (mDrivingOverlay != null) {
                    mDrivingOverlay.zoomToSpan();
                } else if (mWalkOverlay != null) {
                    mWalkOverlay.zoomToSpan();
                }
                if (mUserPoi != null) {
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mUserPoi, 18));
                }
            }
        });
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mRouteType = tab.getPosition();
                // Both overlays are removed and nulled so the next route result for the new mode
                // builds a fresh overlay instead of keeping the old one.
                if (mDrivingOverlay != null) {
                    mDrivingOverlay.removeFromMap();
                    mDrivingOverlay = null;
                }
                if (mWalkOverlay != null) {
                    mWalkOverlay.removeFromMap();
                    mWalkOverlay = null;
                }
                // Re-reads the stored car position and calls startLocation again; the next fix
                // then searches a route for the new mode.
                location();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Locating is stopped and the client released before the field is nulled, so a second call
        // skips this block.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // A null location and a non-success error code both show the same failure message,
            // which can repeat with each interval while locating keeps failing.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
                LatLng poi = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                mUserPoi = poi;
                if (mDrivingOverlay != null) {
                    mDrivingOverlay.updateStartPoint(mUserPoi);
                }
                if (mWalkOverlay != null) {
                    mWalkOverlay.updateStartPoint(mUserPoi);
                }
                // Every successful fix requests a new route, but the result handlers build an
                // overlay only when none exists, so later results refresh the distance text while
                // an existing overlay keeps its path and is only given the new start point above.
                pathPlanning(mCarPoi, poi);
            } else {
                Snackbar.make(mRootLayout, "定位您的位置失败", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(mRootLayout, "定位您的位置失败", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Start is the user's position and target is the car.
     */
    private void pathPlanning(LatLng carPoi, LatLng userPoi) { //路径规划
        // A new RouteSearch is made per call, with this activity as listener; the result arrives
        // asynchronously in onWalkRouteSearched or onDriveRouteSearched.
        RouteSearch routeSearch = new RouteSearch(this);
        if (mRouteType == RUN) {
            // The query runs from the user's point to the car's; callers must pass the car first,
            // as onLocationChanged does with mCarPoi.
            RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(
                    new LatLonPoint(userPoi.latitude, userPoi.longitude), new LatLonPoint(carPoi.latitude, carPoi.longitude)), RouteSearch.WalkDefault);
            routeSearch.setRouteSearchListener(this);
            routeSearch.calculateWalkRouteAsyn(walkRouteQuery);
        } else {
            // Same endpoints as the walking query, with the default driving strategy and no
            // pass-by points, avoid areas or avoided road.
            RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
                    new LatLonPoint(userPoi.latitude, userPoi.longitude), new LatLonPoint(carPoi.latitude, carPoi.longitude)), RouteSearch.DrivingDefault, null, null, "");
            routeSearch.setRouteSearchListener(this);
            routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
        }
    }

    /**
     * Left empty because only walking and driving queries are made here.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(com.amap.api.services.route.RideRouteResult rideRouteResult, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (mRouteType == RUN) {
            return; // a late answer for the driving tab after a switch to walking
        }
        // On success the first path is taken and its distance shown in metres; a null result, null
        // path list or empty list shows the no-route message, and any other error code shows the
        // planning-failed message.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths().get(0);
                    mDistanceText.setText(drivePath.getDistance() + "米");
                    // Built only once per mode selection; it is added, the camera is fitted to its
                    // span and the step node icons are hidden.
                    if (mDrivingOverlay == null) {
                        mDrivingOverlay = new DrivingOverlay(
                                this,
                                mAMap,
                                drivePath,
                                result.getStartPos(),
                                result.getTargetPos());
                        mDrivingOverlay.addToMap();
                        mDrivingOverlay.zoomToSpan();
                        mDrivingOverlay.setNodeIconVisibility(false);
                    }
                } else {
                    Snackbar.make(mRootLayout, "没有可用路线方案", Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(mRootLayout, "没有可用路线方案", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(mRootLayout, "路线规划失败", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (mRouteType != RUN) {
            return; // a late answer for the walking tab after a switch to driving
        }
        // Mirrors onDriveRouteSearched for walking: first path, distance in metres, one overlay
        // per mode selection and the same messages.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    WalkPath walkPath = result.getPaths().get(0);
                    mDistanceText.setText(walkPath.getDistance() + "米");
                    if (mWalkOverlay == null) {
                        Log.d("PositionActivity", "步行");
                        mWalkOverlay = new WalkOverlay(
                                this,
                                mAMap,
                                walkPath,
                                result.getStartPos(),
                                result.getTargetPos());
                        mWalkOverlay.addToMap();
                        mWalkOverlay.zoomToSpan();
                        mWalkOverlay.setNodeIconVisibility(false);
                    }

                } else {
                    Snackbar.make(mRootLayout, "没有可用路线方案", Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(mRootLayout, "没有可用路线方案", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(mRootLayout, "路线规划失败", Snackbar.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.mPlusZoomBtn, R.id.mLessenZoomBtn})
    public void onClick(View view) {
        //若此时已经放大到顶级或者缩小到最低级，则改变按钮样式
        if (mAMap.getCameraPosition().zoom >= mAMap.getMaxZoomLevel() - 1) {
            mPlusZoomBtn.setImageResource(R.mipmap.ic_zoom_plus_disable_24dp);
        }
        if (mAMap.getCameraPosition().zoom <= mAMap.getMinZoomLevel() + 1) {
            mLessenZoomBtn.setImageResource(R.mipmap.ic_zoom_lessen_disable_24dp);
        }
        // The branch runs after the checks and restores the other button's icon, so at one level
        // below the maximum a lessen click sets the disabled plus icon and then replaces it with
        // zoom_plus_bg.
        switch (view.getId()) {
            case R.id.mPlusZoomBtn:
                mAMap.animateCamera(CameraUpdateFactory.zoomIn());
                mLessenZoomBtn.setImageResource(R.drawable.zoom_lessen_bg);
                break;

            case R.id.mLessenZoomBtn:
                mAMap.animateCamera(CameraUpdateFactory.zoomOut());
                mPlusZoomBtn.setImageResource(R.drawable.zoom_plus_bg);
                break;
        }
    }

    /**
     * 构造合适的镜头范围
     *
     * @param markerPoints 覆盖物位置点
     * @return Bounds
     */
    public LatLngBounds constructProperCamera(List<LatLng> markerPoints) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLngBounds latLngBounds = null;
        // Null or an empty list yields null rather than bounds.
        if (markerPoints == null || markerPoints.size() == 0) {
            return latLngBounds;
        }
        LatLng latLng = null;
        // The update clause includes the point read by the body, so for [a, b] the loop reads a,
        // includes a, reads b, includes b, and stops.
        for (Iterator iterator = markerPoints.iterator(); iterator.hasNext();
             builder.include(latLng)) {
            latLng = (LatLng) iterator.next();
        }

        latLngBounds = builder.build();
        return latLngBounds;
    }
}
