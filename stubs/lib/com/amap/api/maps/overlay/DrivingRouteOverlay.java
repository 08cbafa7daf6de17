/*
 * Stand-in for AMap's demo com.amap.api.maps.overlay.DrivingRouteOverlay (demo source shipped in
 * no jar or registry): only the members this app's DrivingOverlay and PositionActivity use.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.List;

/**
 * Draws a driving route: each step's polyline in the drive colour, the legs from the start point
 * to the first step and from the last step to the end point (walked, off the road) in the walk
 * colour, a marker per step and the start and end markers.
 */
public class DrivingRouteOverlay extends RouteOverlay {

    private final DrivePath drivePath;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path,
                               LatLonPoint start, LatLonPoint end) {
        super(context);
        this.mAMap = amap;
        this.drivePath = path;
        this.startPoint = convertToLatLng(start);
        this.endPoint = convertToLatLng(end);
    }

    /** Draws the route; an earlier drawing by this overlay is removed first. */
    public void addToMap() {
        removeFromMap();
        if (mAMap == null || drivePath == null) {
            return;
        }
        List<DriveStep> steps = drivePath.getSteps();
        LatLng previousEnd = startPoint;
        if (steps != null) {
            for (DriveStep step : steps) {
                List<LatLng> points = convertToLatLngs(step.getPolyline());
                if (points.isEmpty()) {
                    continue;
                }
                LatLng first = points.get(0);
                if (previousEnd != null && !previousEnd.equals(first)) {
                    // Start point to the road uses the walk colour; gaps between steps stay
                    // in the drive colour.
                    int color = previousEnd == startPoint ? getWalkColor() : getDriveColor();
                    addPolyLine(new PolylineOptions().add(previousEnd, first)
                            .color(color).width(getRouteWidth()));
                }
                addPolyLine(new PolylineOptions().addAll(points)
                        .color(getDriveColor()).width(getRouteWidth()));
                addStationMarker(new MarkerOptions().position(first)
                        .title(step.getAction()).snippet(step.getInstruction())
                        .anchor(0.5f, 0.5f).icon(getDriveBitmapDescriptor()));
                previousEnd = points.get(points.size() - 1);
            }
        }
        if (previousEnd != null && endPoint != null && !previousEnd.equals(endPoint)) {
            int color = previousEnd == startPoint ? getDriveColor() : getWalkColor();
            addPolyLine(new PolylineOptions().add(previousEnd, endPoint)
                    .color(color).width(getRouteWidth()));
        }
        addStartAndEndMarker();
    }
}
