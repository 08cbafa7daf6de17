/*
 * Collects the current password before a change. Next is enabled only while the input is at least
 * six characters long, and a tap passes the trimmed text to an OnNextListener. The text
 * subscription is made in onStart and cleared in onStop, so it is live only while the fragment is
 * started.
 */
package com.belbeto.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class OldPasswordFragment extends Fragment {

    @Bind(R.id.OldPasswordEdit)
    EditText mOldPasswordEdit;
    @Bind(R.id.NextBtn)
    Button mNextBtn;

    private View mLayoutView;

    private OnNextListener mListener;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public void setOnNextListener(OnNextListener mListener) {
        this.mListener = mListener;
    }


    public OldPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.old_password_layout, container, false);

        ButterKnife.bind(this, mLayoutView);

        return mLayoutView;
    }

    @Override
    public void onStart() {
        super.onStart();

        bindEvent();
    }

    private void bindEvent() {
        // textChanges emits the current text when subscribed, so the button state is correct each
        // time the fragment starts.
        mSubscriptions.add(RxTextView.textChanges(mOldPasswordEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // Untrimmed length is checked here, so "  abcd" (six characters) enables
                        // Next, yet onClick would pass "abcd".
                        if (charSequence.length() < 6) {
                            mNextBtn.setEnabled(false);
                            mNextBtn.setTextColor(getResources().getColor(R.color.btnDisable));
                        } else {
                            mNextBtn.setEnabled(true);
                            mNextBtn.setTextColor(getResources().getColor(R.color.btnEnable));
                        }
                    }
                }));
    }

    @OnClick(R.id.NextBtn)
    public void onClick() {
        // Without a listener, a tap on Next has no effect.
        if (mListener != null) {
            mListener.onNext(mOldPasswordEdit.getText().toString().trim());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mSubscriptions.clear(); // onStart subscribes again
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The view is dropped so the fragment does not keep it after unbinding.
        mLayoutView = null;
    }

    public interface OnNextListener {
        void onNext(String password);
    }
}
