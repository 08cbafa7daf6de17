/*
 * Binds the login screen's views into the activity's fields by id, and sends clicks on three
 * buttons to the activity's single onClick method, which tells them apart by view id. bind must
 * run after the activity's layout is set, because every lookup is required and fails when the id
 * is absent. unbind clears the same fields again.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class LoginActivity$$ViewBinder<T extends com.belbeto.view.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error naming the quoted field when the id is not in the source.
    // castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.LogoImg, "field 'mLogoImg'");
    target.mLogoImg = finder.castView(view, R.id.LogoImg, "field 'mLogoImg'");
    view = finder.findRequiredView(source, R.id.AppNameLayout, "field 'mAppNameLayout'");
    target.mAppNameLayout = finder.castView(view, R.id.AppNameLayout, "field 'mAppNameLayout'");
    view = finder.findRequiredView(source, R.id.PhoneEdit, "field 'mPhoneEdit'");
    target.mPhoneEdit = finder.castView(view, R.id.PhoneEdit, "field 'mPhoneEdit'");
    view = finder.findRequiredView(source, R.id.PassEdit, "field 'mPassEdit'");
    target.mPassEdit = finder.castView(view, R.id.PassEdit, "field 'mPassEdit'");
    view = finder.findRequiredView(source, R.id.ForgetPasswordBtn, "field 'mForgetPasswordBtn' and method 'onClick'");
    target.mForgetPasswordBtn = finder.castView(view, R.id.ForgetPasswordBtn, "field 'mForgetPasswordBtn'");
    // The debouncing listener drops a rapid second click, so a double tap does not run the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.RememberPasswordCheck, "field 'mRememberPasswordCheck'");
    target.mRememberPasswordCheck = finder.castView(view, R.id.RememberPasswordCheck, "field 'mRememberPasswordCheck'");
    // The login button shares the same onClick target as the other two buttons. The id switch
    // there picks the action.
    view = finder.findRequiredView(source, R.id.LoginBtn, "field 'mLoginBtn' and method 'onClick'");
    target.mLoginBtn = finder.castView(view, R.id.LoginBtn, "field 'mLoginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.RegisterBtn, "field 'mRegisterBtn' and method 'onClick'");
    target.mRegisterBtn = finder.castView(view, R.id.RegisterBtn, "field 'mRegisterBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.LoginLayout, "field 'mLoginLayout'");
    target.mLoginLayout = finder.castView(view, R.id.LoginLayout, "field 'mLoginLayout'");
    view = finder.findRequiredView(source, R.id.RootLayout, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.RootLayout, "field 'mRootLayout'");
    view = finder.findRequiredView(source, R.id.PhoneEditLayout, "field 'mPhoneEditLayout'");
    target.mPhoneEditLayout = finder.castView(view, R.id.PhoneEditLayout, "field 'mPhoneEditLayout'");
    view = finder.findRequiredView(source, R.id.PassEditLayout, "field 'mPassEditLayout'");
    target.mPassEditLayout = finder.castView(view, R.id.PassEditLayout, "field 'mPassEditLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mLogoImg = null;
    target.mAppNameLayout = null;
    target.mPhoneEdit = null;
    target.mPassEdit = null;
    target.mForgetPasswordBtn = null;
    target.mRememberPasswordCheck = null;
    target.mLoginBtn = null;
    target.mRegisterBtn = null;
    target.mLoginLayout = null;
    target.mRootLayout = null;
    target.mPhoneEditLayout = null;
    target.mPassEditLayout = null;
  }
}
