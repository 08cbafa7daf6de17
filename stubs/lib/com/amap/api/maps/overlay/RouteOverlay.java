/*
 * Stand-in for the base class of AMap's demo route overlays
 * (com.amap.api.maps.overlay.RouteOverlay, demo source shipped in no jar or registry): only the
 * members DrivingRouteOverlay/WalkRouteOverlay and their subclasses in this app use.
 */
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route on an AMap: polylines, a start and an end marker, and one marker per route step
 * ("node"). Subclasses choose the colours and icons through the protected getters.
 */
public class RouteOverlay {

    protected final List<Marker> stationMarkers = new ArrayList<>();
    protected final List<Polyline> allPolyLines = new ArrayList<>();
    protected Marker startMarker;
    protected Marker endMarker;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected AMap mAMap;
    protected Context mContext;
    protected boolean nodeIconVisible = true;

    public RouteOverlay(Context context) {
        mContext = context;
    }

    /** Removes every marker and line this overlay put on the map. */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        allPolyLines.clear();
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    }

    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
    }

    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN);
    }

    /** Puts the start and end markers on the map, replacing earlier ones. */
    protected void addStartAndEndMarker() {
        if (mAMap == null) {
            return;
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        startMarker = startPoint == null ? null : mAMap.addMarker(new MarkerOptions()
                .position(startPoint).icon(getStartBitmapDescriptor()).title("起点"));
        endMarker = endPoint == null ? null : mAMap.addMarker(new MarkerOptions()
                .position(endPoint).icon(getEndBitmapDescriptor()).title("终点"));
    }

    /** Moves the camera so that the whole route fits on the screen. */
    public void zoomToSpan() {
        if (mAMap == null || startPoint == null || endPoint == null) {
            return;
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 50));
    }

    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(startPoint);
        builder.include(endPoint);
        for (Polyline line : allPolyLines) {
            List<LatLng> points = line.getPoints();
            if (points != null) {
                for (LatLng point : points) {
                    builder.include(point);
                }
            }
        }
        return builder.build();
    }

    /** Shows or hides the per-step markers. */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    protected void addStationMarker(MarkerOptions options) {
        if (mAMap == null || options == null) {
            return;
        }
        Marker marker = mAMap.addMarker(options.visible(nodeIconVisible));
        if (marker != null) {
            stationMarkers.add(marker);
        }
    }

    /** Adds one line to the map and keeps it for removeFromMap/zoomToSpan. */
    protected void addPolyLine(PolylineOptions options) {
        if (mAMap == null || options == null) {
            return;
        }
        Polyline line = mAMap.addPolyline(options);
        if (line != null) {
            allPolyLines.add(line);
        }
    }

    protected float getRouteWidth() {
        return 18f;
    }

    protected int getWalkColor() {
        return Color.parseColor("#6db74d");
    }

    protected int getDriveColor() {
        return Color.parseColor("#537edc");
    }

    protected static LatLng convertToLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }

    protected static List<LatLng> convertToLatLngs(List<LatLonPoint> points) {
        List<LatLng> result = new ArrayList<>();
        if (points != null) {
            for (LatLonPoint point : points) {
                result.add(convertToLatLng(point));
            }
        }
        return result;
    }
}
