/*
 * Route overlay for a driving path on an AMap map that swaps in the app's own user and car pin
 * images for the start and end markers and uses a fixed blue line colour, while the remaining
 * overrides just defer to the library base class. updateStartPoint lets callers move the start
 * marker as the position changes without redrawing the whole route.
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
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.belbeto.R;

/**
 * description:导航路径上的覆盖图标
 */

public class DrivingOverlay extends DrivingRouteOverlay {
    private Context mContext;

    public DrivingOverlay(Context context, AMap amap, DrivePath drivePath,
                          LatLonPoint start, LatLonPoint end) {
        super(context, amap, drivePath, start, end);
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
     * startMarker is inherited and stays null until the markers have been added, so calls made
     * before then do nothing.
     */
    public void updateStartPoint(LatLng latLng) {
        if(startMarker != null) {
            startMarker.setPosition(latLng);
        }
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        // Decodes the bitmap from resources on each call, which is why the constructor keeps the
        // context.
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
