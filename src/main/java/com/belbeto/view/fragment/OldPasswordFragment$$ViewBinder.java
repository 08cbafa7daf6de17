/*
 * Connects the old-password field and Next button to an OldPasswordFragment and sends Next taps to
 * its no-argument onClick. unbind clears both fields.
 */
package com.belbeto.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class OldPasswordFragment$$ViewBinder<T extends OldPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails at bind time, with the quoted field name in the message.
    view = finder.findRequiredView(source, R.id.OldPasswordEdit, "field 'mOldPasswordEdit'");
    target.mOldPasswordEdit = finder.castView(view, R.id.OldPasswordEdit, "field 'mOldPasswordEdit'");
    view = finder.findRequiredView(source, R.id.NextBtn, "field 'mNextBtn' and method 'onClick'");
    target.mNextBtn = finder.castView(view, R.id.NextBtn, "field 'mNextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * The fields are cleared so the fragment does not keep its views after they are destroyed.
   */
  @Override public void unbind(T target) {
    target.mOldPasswordEdit = null;
    target.mNextBtn = null;
  }
}
