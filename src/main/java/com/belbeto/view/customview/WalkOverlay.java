/*
 * Route overlay for a walking path on an AMap map that uses the app's own user pin for the start
 * marker, the car pin for the end marker and a fixed blue colour for the walking line, while the
 * other overrides simply hand off to the library base class. updateStartPoint lets callers follow
 * a moving start position without rebuilding the overlay.
 */
package com.belbeto.view.customview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.belbeto.R;

/**
 * description:导航步行路径上的覆盖图标
 */

public class WalkOverlay extends WalkRouteOverlay {
    private Context mContext;
    public WalkOverlay(Context context, AMap amap, WalkPath walkPath,
                       LatLonPoint start, LatLonPoint end) {
        super(context, amap, walkPath, start, end);
        mContext = context;
    }
    @Override
    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return super.getWalkBitmapDescriptor();
    }

    /**
     * 在地图上添加起点、终点图标
     */
    @Override
    protected void addStartAndEndMarker() {
        super.addStartAndEndMarker();
    }

    /**
     * startMarker comes from the base class and is null until the start and end markers exist, so
     * earlier calls are ignored.
     */
    public void updateStartPoint(LatLng latLng) {
        if(startMarker != null) {
            startMarker.setPosition(latLng);
        }
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pin_map_car));
    }

    @Override
    protected int getWalkColor() {
        return Color.parseColor("#06ADF5");
    }

    /**
     * 自定义起点图标
     */
    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        // The bitmap is decoded from the app resources on every call, using the context saved by
        // the constructor.
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pin_map_user));
    }

    /**
     * 添加线到地图
     */
    @Override
    protected void addPolyLine(PolylineOptions polylineOptions) {
        super.addPolyLine(polylineOptions);
    }
}
