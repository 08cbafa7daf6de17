/*
 * Connects the feedback screen's layout views to the activity's fields, routes taps on the commit
 * button to the activity's onClick, and clears the field references again on unbind. bind must run
 * after the layout is set, because every lookup is required and fails if its id is absent.
 */
package com.belbeto.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbeto.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing, and castView casts
    // the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.Toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.Toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.FeedbackContentEdit, "field 'mFeedbackContentEdit'");
    target.mFeedbackContentEdit = finder.castView(view, R.id.FeedbackContentEdit, "field 'mFeedbackContentEdit'");
    view = finder.findRequiredView(source, R.id.ContentSizeText, "field 'mContentSizeText'");
    target.mContentSizeText = finder.castView(view, R.id.ContentSizeText, "field 'mContentSizeText'");
    view = finder.findRequiredView(source, R.id.CommitBtn, "field 'mCommitBtn' and method 'onClick'");
    target.mCommitBtn = finder.castView(view, R.id.CommitBtn, "field 'mCommitBtn'");
    // Set before the next lookup reassigns view, while it still holds the commit button. The
    // debouncing listener drops rapid repeat taps before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.EmailEdit, "field 'mEmailEdit'");
    target.mEmailEdit = finder.castView(view, R.id.EmailEdit, "field 'mEmailEdit'");
    view = finder.findRequiredView(source, R.id.activity_feedback, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.activity_feedback, "field 'mRootLayout'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are dropped here.
    target.mToolbar = null;
    target.mFeedbackContentEdit = null;
    target.mContentSizeText = null;
    target.mCommitBtn = null;
    target.mEmailEdit = null;
    target.mRootLayout = null;
  }
}
