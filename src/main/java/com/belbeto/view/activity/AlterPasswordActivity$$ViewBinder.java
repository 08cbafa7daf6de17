/*
 * Fills AlterPasswordActivity's pager, toolbar and root layout fields from the inflated layout
 * when ButterKnife.bind runs, and clears them again in unbind; no click listeners are attached
 * here.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.belbeto.R;

public class AlterPasswordActivity$$ViewBinder<T extends com.belbeto.view.activity.AlterPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ViewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.ViewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.Toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.Toolbar, "field 'mToolbar'");
    // The root layout field is bound from the id activity_register, and the activity uses it as
    // the anchor for its Snackbar.
    view = finder.findRequiredView(source, R.id.activity_register, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.activity_register, "field 'mRootLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mToolbar = null;
    target.mRootLayout = null;
  }
}
