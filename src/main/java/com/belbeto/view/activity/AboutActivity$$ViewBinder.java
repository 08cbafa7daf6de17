/*
 * Connects an AboutActivity to its layout. bind looks up four views by id, casts each into the
 * matching activity field, and attaches click listeners to the version and agreement rows; unbind
 * clears the same fields. ButterKnife.bind in the activity runs bind after setContentView, so the
 * views already exist when they are looked up.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class AboutActivity$$ViewBinder<T extends com.belbeto.view.activity.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when no view with this id is in
    // the layout.
    view = finder.findRequiredView(source, R.id.Toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.Toolbar, "field 'mToolbar'");
    // Both clickable rows share one handler, and the activity's onClick tells them apart by view
    // id.
    view = finder.findRequiredView(source, R.id.VersionItem, "field 'mVersionItem' and method 'onClick'");
    target.mVersionItem = finder.castView(view, R.id.VersionItem, "field 'mVersionItem'");
    // The debouncing listener drops a click that arrives before the previous one has been handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.AccordItem, "field 'mAccordItem' and method 'onClick'");
    target.mAccordItem = finder.castView(view, R.id.AccordItem, "field 'mAccordItem'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.VersionText, "field 'mVersionText'");
    target.mVersionText = finder.castView(view, R.id.VersionText, "field 'mVersionText'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the views after unbinding.
    target.mToolbar = null;
    target.mVersionItem = null;
    target.mAccordItem = null;
    target.mVersionText = null;
  }
}
