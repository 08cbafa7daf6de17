/*
 * Stand-in for AMap's demo com.amap.api.maps.overlay.WalkRouteOverlay (demo source shipped in no
 * jar or registry): only the members this app's WalkOverlay and PositionActivity use.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

/**
 * Draws a walking route: the start point, each step's polyline and the end point joined in the
 * walk colour, a marker per step and the start and end markers.
 */
public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path,
                            LatLonPoint start, LatLonPoint end) {
        super(context);
        this.mAMap = amap;
        this.walkPath = path;
        this.startPoint = convertToLatLng(start);
        this.endPoint = convertToLatLng(end);
    }

    /** Draws the route; an earlier drawing by this overlay is removed first. */
    public void addToMap() {
        removeFromMap();
        if (mAMap == null || walkPath == null) {
            return;
        }
        List<WalkStep> steps = walkPath.getSteps();
        LatLng previousEnd = startPoint;
        if (steps != null) {
            for (WalkStep step : steps) {
                List<LatLng> points = convertToLatLngs(step.getPolyline());
                if (points.isEmpty()) {
                    continue;
                }
                LatLng first = points.get(0);
                if (previousEnd != null && !previousEnd.equals(first)) {
                    addPolyLine(new PolylineOptions().add(previousEnd, first)
                            .color(getWalkColor()).width(getRouteWidth()));
                }
                addPolyLine(new PolylineOptions().addAll(points)
                        .color(getWalkColor()).width(getRouteWidth()));
                addStationMarker(new MarkerOptions().position(first)
                        .title(step.getAction()).snippet(step.getInstruction())
                        .anchor(0.5f, 0.5f).icon(getWalkBitmapDescriptor()));
                previousEnd = points.get(points.size() - 1);
            }
        }
        if (previousEnd != null && endPoint != null && !previousEnd.equals(endPoint)) {
            addPolyLine(new PolylineOptions().add(previousEnd, endPoint)
                    .color(getWalkColor()).width(getRouteWidth()));
        }
        addStartAndEndMarker();
    }
}
