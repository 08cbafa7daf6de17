/*
 * Connects a SetPasswordFragment to its inflated layout. bind looks up each view by id, casts it
 * to the field's type and stores it on the target. For the register button and the agreement text
 * it also installs a click listener that forwards to target.onClick. unbind clears the same eight
 * fields, so bind must run after inflation and unbind when the view goes away.
 */
package com.belbeto.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class SetPasswordFragment$$ViewBinder<T extends com.belbeto.view.fragment.SetPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent from source, and the
    // quoted description names the field in that error.
    view = finder.findRequiredView(source, R.id.passwordLayout, "field 'mPasswordLayout'");
    target.mPasswordLayout = finder.castView(view, R.id.passwordLayout, "field 'mPasswordLayout'");
    view = finder.findRequiredView(source, R.id.confirmPasswordLayout, "field 'mConfirmPasswordLayout'");
    target.mConfirmPasswordLayout = finder.castView(view, R.id.confirmPasswordLayout, "field 'mConfirmPasswordLayout'");
    view = finder.findRequiredView(source, R.id.PasswordEdit, "field 'mPasswordEdit'");
    target.mPasswordEdit = finder.castView(view, R.id.PasswordEdit, "field 'mPasswordEdit'");
    view = finder.findRequiredView(source, R.id.ConfirmPasswordEdit, "field 'mConfirmPasswordEdit'");
    target.mConfirmPasswordEdit = finder.castView(view, R.id.ConfirmPasswordEdit, "field 'mConfirmPasswordEdit'");
    // The same view object is then given the listener below, so the click handler sits on exactly
    // the button stored in mRegisterBtn.
    view = finder.findRequiredView(source, R.id.RegisterBtn, "field 'mRegisterBtn' and method 'onClick'");
    target.mRegisterBtn = finder.castView(view, R.id.RegisterBtn, "field 'mRegisterBtn'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap does not run onClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.AccordHint, "field 'mAccordHint'");
    target.mAccordHint = finder.castView(view, R.id.AccordHint, "field 'mAccordHint'");
    // Both clickable views forward to the one target.onClick, which tells them apart by the
    // clicked view's id.
    view = finder.findRequiredView(source, R.id.AccordText, "field 'mAccordText' and method 'onClick'");
    target.mAccordText = finder.castView(view, R.id.AccordText, "field 'mAccordText'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.PasswordHintText, "field 'mPasswordHintText'");
    target.mPasswordHintText = finder.castView(view, R.id.PasswordHintText, "field 'mPasswordHintText'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mPasswordLayout = null;
    target.mConfirmPasswordLayout = null;
    target.mPasswordEdit = null;
    target.mConfirmPasswordEdit = null;
    target.mRegisterBtn = null;
    target.mAccordHint = null;
    target.mAccordText = null;
    target.mPasswordHintText = null;
  }
}
