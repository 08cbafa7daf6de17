/*
 * Connects MainActivity's annotated view fields and click handler to the inflated layout. bind
 * looks up each view by id, casts it to the field's type and assigns it. Four clickable views also
 * get a listener that forwards to the activity's single onClick. unbind clears every field that
 * bind set, so the two calls are used as a pair around the activity's view lifetime.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

/**
 * Writes straight into the activity's fields, so those fields must not be private; the generic
 * bound lets one binder also serve subclasses of MainActivity.
 */
public class MainActivity$$ViewBinder<T extends com.belbeto.view.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Called through ButterKnife.bind after setContentView; source is the object the finder searches
   * for views, here the activity itself.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field in that error; castView then checks the view against the field's declared type.
    view = finder.findRequiredView(source, R.id.TitleText, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.TitleText, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.Toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.Toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.StatusImg, "field 'mStatusImg'");
    target.mStatusImg = finder.castView(view, R.id.StatusImg, "field 'mStatusImg'");
    view = finder.findRequiredView(source, R.id.user_status_hint, "field 'mUserStatusHint'");
    target.mUserStatusHint = finder.castView(view, R.id.user_status_hint, "field 'mUserStatusHint'");
    view = finder.findRequiredView(source, R.id.ConnectedLayout, "field 'mConnectedLayout'");
    target.mConnectedLayout = finder.castView(view, R.id.ConnectedLayout, "field 'mConnectedLayout'");
    view = finder.findRequiredView(source, R.id.DisconnectLayout, "field 'mDisconnectLayout'");
    target.mDisconnectLayout = finder.castView(view, R.id.DisconnectLayout, "field 'mDisconnectLayout'");
    // The description mentions the method because this view backs both a field and the onClick
    // binding, and either one needs the view.
    view = finder.findRequiredView(source, R.id.BondBtn, "field 'mBondBtn' and method 'onClick'");
    target.mBondBtn = finder.castView(view, R.id.BondBtn, "field 'mBondBtn'");
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs, so a double tap
    // on a button reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound button calls the same onClick, which branches on the view's id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.BondGoLayout, "field 'mBondGoLayout'");
    target.mBondGoLayout = finder.castView(view, R.id.BondGoLayout, "field 'mBondGoLayout'");
    view = finder.findRequiredView(source, R.id.StatusLayout, "field 'mStatusLayout'");
    target.mStatusLayout = finder.castView(view, R.id.StatusLayout, "field 'mStatusLayout'");
    view = finder.findRequiredView(source, R.id.LockBtn, "field 'mLockBtn' and method 'onClick'");
    target.mLockBtn = finder.castView(view, R.id.LockBtn, "field 'mLockBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.UnlockBtn, "field 'mUnlockBtn' and method 'onClick'");
    target.mUnlockBtn = finder.castView(view, R.id.UnlockBtn, "field 'mUnlockBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ContentLayout, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.ContentLayout, "field 'mContentLayout'");
    view = finder.findRequiredView(source, R.id.ExitLoginBtn, "field 'mExitLoginBtn' and method 'onClick'");
    target.mExitLoginBtn = finder.castView(view, R.id.ExitLoginBtn, "field 'mExitLoginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.Navigation, "field 'mNavigation'");
    target.mNavigation = finder.castView(view, R.id.Navigation, "field 'mNavigation'");
    view = finder.findRequiredView(source, R.id.Drawer, "field 'mDrawer'");
    target.mDrawer = finder.castView(view, R.id.Drawer, "field 'mDrawer'");
    view = finder.findRequiredView(source, R.id.SwipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.SwipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.ExitLoginText, "field 'mExitLoginText'");
    target.mExitLoginText = finder.castView(view, R.id.ExitLoginText, "field 'mExitLoginText'");
    view = finder.findRequiredView(source, R.id.ToggleLayout, "field 'mToggleLayout'");
    target.mToggleLayout = finder.castView(view, R.id.ToggleLayout, "field 'mToggleLayout'");
    view = finder.findRequiredView(source, R.id.AppBar, "field 'mAppBar'");
    target.mAppBar = finder.castView(view, R.id.AppBar, "field 'mAppBar'");
  }

  /**
   * Run from ButterKnife.unbind in the activity's onDestroy; afterwards any delayed callback that
   * reads these fields sees null.
   */
  @Override
  public void unbind(T target) {
    target.mTitleText = null;
    target.mToolbar = null;
    target.mStatusImg = null;
    target.mUserStatusHint = null;
    target.mConnectedLayout = null;
    target.mDisconnectLayout = null;
    target.mBondBtn = null;
    target.mBondGoLayout = null;
    target.mStatusLayout = null;
    target.mLockBtn = null;
    target.mUnlockBtn = null;
    target.mContentLayout = null;
    target.mExitLoginBtn = null;
    target.mNavigation = null;
    target.mDrawer = null;
    target.mSwipeRefreshLayout = null;
    target.mExitLoginText = null;
    target.mToggleLayout = null;
    target.mAppBar = null;
  }
}
