/*
 * Connects the captcha screen's views to the fields of a GetCaptchaFragment and routes taps on its
 * two buttons to that fragment's onClick(View). bind fills each field from its layout id, and
 * unbind clears them again.
 */
package com.belbeto.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class GetCaptchaFragment$$ViewBinder<T extends GetCaptchaFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout without one of these ids fails here with the
   * quoted field name in the message. It does not leave a field null for later code to trip on.
   * castView converts the found view to the field's declared type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.RootLayout, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.RootLayout, "field 'mRootLayout'");
    view = finder.findRequiredView(source, R.id.phoneLayout, "field 'mPhoneLayout'");
    target.mPhoneLayout = finder.castView(view, R.id.phoneLayout, "field 'mPhoneLayout'");
    view = finder.findRequiredView(source, R.id.captchaLayout, "field 'mCaptchaLayout'");
    target.mCaptchaLayout = finder.castView(view, R.id.captchaLayout, "field 'mCaptchaLayout'");
    view = finder.findRequiredView(source, R.id.PhoneEdit, "field 'mPhoneEdit'");
    target.mPhoneEdit = finder.castView(view, R.id.PhoneEdit, "field 'mPhoneEdit'");
    view = finder.findRequiredView(source, R.id.CaptchaEdit, "field 'mCaptchaEdit'");
    target.mCaptchaEdit = finder.castView(view, R.id.CaptchaEdit, "field 'mCaptchaEdit'");
    view = finder.findRequiredView(source, R.id.NextBtn, "field 'mNextBtn' and method 'onClick'");
    target.mNextBtn = finder.castView(view, R.id.NextBtn, "field 'mNextBtn'");
    // The debouncing listener filters rapid repeat taps before passing the view on. onClick can
    // then tell the two buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.GetCaptchaBtn, "field 'mGetCaptchaBtn' and method 'onClick'");
    target.mGetCaptchaBtn = finder.castView(view, R.id.GetCaptchaBtn, "field 'mGetCaptchaBtn'");
    // This button shares the same onClick target as the Next button. The fragment switches on the
    // view id to choose between them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulling every bound field stops the fragment from holding views after its view hierarchy is
   * gone. Any code that runs after this must not touch these fields.
   */
  @Override public void unbind(T target) {
    target.mRootLayout = null;
    target.mPhoneLayout = null;
    target.mCaptchaLayout = null;
    target.mPhoneEdit = null;
    target.mCaptchaEdit = null;
    target.mNextBtn = null;
    target.mGetCaptchaBtn = null;
  }
}
