/*
 * Binds the find-password screen's pager and toolbar to the activity's fields, failing with the
 * quoted field name if either id is missing, and nulls both fields on unbind.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.belbeto.R;

public class FindPasswordActivity$$ViewBinder<T extends FindPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ViewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.ViewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.Toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.Toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mToolbar = null;
  }
}
