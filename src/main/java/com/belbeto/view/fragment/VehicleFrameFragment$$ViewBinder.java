/*
 * Connects a VehicleFrameFragment to its layout. bind stores the frame-number box and the next
 * button on the target and routes debounced button clicks to target.onClick; unbind clears both
 * fields.
 */
package com.belbeto.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class VehicleFrameFragment$$ViewBinder<T extends com.belbeto.view.fragment.VehicleFrameFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.VehicleFrameEdit, "field 'mVehicleFrameEdit'");
    target.mVehicleFrameEdit = finder.castView(view, R.id.VehicleFrameEdit, "field 'mVehicleFrameEdit'");
    view = finder.findRequiredView(source, R.id.NextBtn, "field 'mNextBtn' and method 'onClick'");
    target.mNextBtn = finder.castView(view, R.id.NextBtn, "field 'mNextBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is not passed on, since onClick takes no argument.
          target.onClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mVehicleFrameEdit = null;
    target.mNextBtn = null;
  }
}
