/*
 * Wires the views of BluetoothActivity for ButterKnife. bind looks up each required view by
 * resource id in the source and casts it into the matching field of the target. It also gives the
 * find and cancel buttons debouncing click listeners that forward to the target's onClick. unbind
 * nulls the same ten fields so the target keeps no view references once released. findRequiredView
 * throws when an id is absent, so the layout must hold every id listed here.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.belbeto.R;

public class BluetoothActivity$$ViewBinder<T extends com.belbeto.view.activity.BluetoothActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.Toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.BluetoothTitle, "field 'mBluetoothTitle'");
    target.mBluetoothTitle = finder.castView(view, R.id.BluetoothTitle, "field 'mBluetoothTitle'");
    view = finder.findRequiredView(source, R.id.RecyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.RecyclerView, "field 'mRecyclerView'");
    // The message names both the field and the click method, so a missing button id is reported
    // against both bindings.
    view = finder.findRequiredView(source, R.id.FindBtn, "field 'mFindBtn' and method 'onClick'");
    target.mFindBtn = finder.castView(view, R.id.FindBtn, "field 'mFindBtn'");
    // Both buttons share the target's single onClick, which tells them apart by view id. The
    // debouncing listener drops a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.FindDeviceLayout, "field 'mFindDeviceLayout'");
    target.mFindDeviceLayout = finder.castView(view, R.id.FindDeviceLayout, "field 'mFindDeviceLayout'");
    view = finder.findRequiredView(source, R.id.CancelBtn, "field 'mCancelBtn' and method 'onClick'");
    target.mCancelBtn = finder.castView(view, R.id.CancelBtn, "field 'mCancelBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ConnectedLayout, "field 'mConnectedLayout'");
    target.mConnectedLayout = finder.castView(view, R.id.ConnectedLayout, "field 'mConnectedLayout'");
    view = finder.findRequiredView(source, R.id.ConnectedNameText, "field 'mConnectedNameText'");
    target.mConnectedNameText = finder.castView(view, R.id.ConnectedNameText, "field 'mConnectedNameText'");
    view = finder.findRequiredView(source, R.id.RootLayout, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.RootLayout, "field 'mRootLayout'");
    view = finder.findRequiredView(source, R.id.SearchProgressBar, "field 'mSearchProgressBar'");
    target.mSearchProgressBar = finder.castView(view, R.id.SearchProgressBar, "field 'mSearchProgressBar'");
  }

  /**
   * Must clear exactly the fields set in bind; a field bound there but left out here would keep
   * its view reachable from the target.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mBluetoothTitle = null;
    target.mRecyclerView = null;
    target.mFindBtn = null;
    target.mFindDeviceLayout = null;
    target.mCancelBtn = null;
    target.mConnectedLayout = null;
    target.mConnectedNameText = null;
    target.mRootLayout = null;
    target.mSearchProgressBar = null;
  }
}
