/*
 * Binds PositionActivity's twelve view fields to the views with the matching ids in source, and
 * routes clicks on the two zoom buttons to the activity's onClick. bind finds each required view,
 * casts it to its field's type and assigns it; unbind sets the same twelve fields back to null.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class PositionActivity$$ViewBinder<T extends PositionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id, and the description string
    // names the field in that error; castView fails the same way when the view's type differs from
    // the field's.
    view = finder.findRequiredView(source, R.id.mTabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.mTabLayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.mAppBar, "field 'mAppBar'");
    target.mAppBar = finder.castView(view, R.id.mAppBar, "field 'mAppBar'");
    view = finder.findRequiredView(source, R.id.mMapView, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.mMapView, "field 'mMapView'");
    // The description names the method too, because this view also receives the click listener
    // below.
    view = finder.findRequiredView(source, R.id.mPlusZoomBtn, "field 'mPlusZoomBtn' and method 'onClick'");
    target.mPlusZoomBtn = finder.castView(view, R.id.mPlusZoomBtn, "field 'mPlusZoomBtn'");
    // The debouncing listener ignores clicks that follow the previous one too quickly, then
    // forwards to the activity's shared onClick, which tells the two buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mLessenZoomBtn, "field 'mLessenZoomBtn' and method 'onClick'");
    target.mLessenZoomBtn = finder.castView(view, R.id.mLessenZoomBtn, "field 'mLessenZoomBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // The location and back buttons get no listener here; the activity sets theirs in bindEvent.
    view = finder.findRequiredView(source, R.id.mLocationBtn, "field 'mLocationBtn'");
    target.mLocationBtn = finder.castView(view, R.id.mLocationBtn, "field 'mLocationBtn'");
    view = finder.findRequiredView(source, R.id.mDistanceText, "field 'mDistanceText'");
    target.mDistanceText = finder.castView(view, R.id.mDistanceText, "field 'mDistanceText'");
    view = finder.findRequiredView(source, R.id.car_position_hint, "field 'carPositionHint'");
    target.carPositionHint = finder.castView(view, R.id.car_position_hint, "field 'carPositionHint'");
    view = finder.findRequiredView(source, R.id.mCarPositionText, "field 'mCarPositionText'");
    target.mCarPositionText = finder.castView(view, R.id.mCarPositionText, "field 'mCarPositionText'");
    view = finder.findRequiredView(source, R.id.mBottomNaviBar, "field 'mBottomNaviBar'");
    target.mBottomNaviBar = finder.castView(view, R.id.mBottomNaviBar, "field 'mBottomNaviBar'");
    view = finder.findRequiredView(source, R.id.mRootLayout, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.mRootLayout, "field 'mRootLayout'");
    view = finder.findRequiredView(source, R.id.mBackBtn, "field 'mBackBtn'");
    target.mBackBtn = finder.castView(view, R.id.mBackBtn, "field 'mBackBtn'");
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the zoom button
   * views.
   */
  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mAppBar = null;
    target.mMapView = null;
    target.mPlusZoomBtn = null;
    target.mLessenZoomBtn = null;
    target.mLocationBtn = null;
    target.mDistanceText = null;
    target.carPositionHint = null;
    target.mCarPositionText = null;
    target.mBottomNaviBar = null;
    target.mRootLayout = null;
    target.mBackBtn = null;
  }
}
