/*
 * Collects a 17-character vehicle frame number and passes the trimmed text to an OnNextListener
 * when the next button is pressed. The view is inflated and bound in onCreateView. A text watcher
 * is subscribed in onStart and cleared in onStop, and it keeps the button enabled only while the
 * trimmed text is exactly 17 characters.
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

/**
 * Description: 车辆信息录入Fragment
 */
public class VehicleFrameFragment extends Fragment {
    @Bind(R.id.VehicleFrameEdit) EditText mVehicleFrameEdit;
    @Bind(R.id.NextBtn) Button mNextBtn;
    private View mLayoutView;
    private Context mContext;
    /**
     * May stay null, in which case onClick does nothing.
     */
    private OnNextListener mListener;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public void setOnNextListener(OnNextListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.vehicleframe_layout, container, false);
        ButterKnife.bind(this, mLayoutView);
        return mLayoutView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // textChanges emits the current text on subscription, so the button state is set again
        // each time the fragment starts, for example when it returns with 17 characters already
        // typed.
        bindEvent();
    }

    private void bindEvent() {
        // 车架号须为17位才可点击下一步
        mSubscriptions.add(RxTextView.textChanges(mVehicleFrameEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // onClick sends the trimmed text, so that is what must have 17 characters
                if (charSequence.toString().trim().length() != 17) {
                    // An empty box, or 16 characters followed by a space, stays disabled; 17
                    // characters with spaces around them enable the button.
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
        if (mListener != null) {
            mListener.onNext(mVehicleFrameEdit.getText().toString().trim());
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
        // After unbinding the view fields are null; the watcher that used them was already cleared
        // in onStop.
        ButterKnife.unbind(this);
        mLayoutView = null;
    }

    /**
     * 点击下一步回调接口
     */
    public interface OnNextListener {
        /**
         * Receives the trimmed text of the frame box, which is 17 characters long whenever the
         * watcher has enabled the button.
         */
        void onNext(String vehicleFrame);
    }
}
