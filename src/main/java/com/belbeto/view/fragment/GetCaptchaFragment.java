/*
 * Runs the phone-and-captcha step of registration or password recovery. The type is passed in
 * through arguments and chooses the phone hint and how a phone-existence result is read.
 * Text-change subscriptions enable the two buttons as the inputs become valid, and ask
 * GetCaptchaPresenter whether the phone exists. The presenter reports back through the
 * IGetCaptchaView callbacks, which start a 60-second resend countdown and a separate expiry timer.
 * The Next button compares the typed code with the one received, under a volatile timeout flag,
 * and hands the phone number to the OnNextListener.
 */
package com.belbeto.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.belbeto.presenter.GetCaptchaPresenter;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.IGetCaptchaView;
import com.belbeto.view.customview.InputLayout;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class GetCaptchaFragment extends Fragment implements IGetCaptchaView {

    private static final String ARG_TYPE = "type";
    @Bind(R.id.RootLayout)
    LinearLayout mRootLayout;
    @Bind(R.id.phoneLayout)
    InputLayout mPhoneLayout;
    @Bind(R.id.captchaLayout)
    InputLayout mCaptchaLayout;
    @Bind(R.id.PhoneEdit)
    EditText mPhoneEdit;
    @Bind(R.id.CaptchaEdit)
    EditText mCaptchaEdit;
    @Bind(R.id.NextBtn)
    Button mNextBtn;
    @Bind(R.id.GetCaptchaBtn)
    Button mGetCaptchaBtn;

    private View mLayoutView;
    private GetCaptchaPresenter mPresenter;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Holds the resend countdown. It reads 60 only when no countdown is running, and bindEvent
     * uses that value to gate phone checks.
     */
    private int mCountdownSeconds = 60;
    private Context mContext;
    /**
     * mCaptcha and mPhoneNumber stay null until sendCaptchaSuccess runs. While they are null, the
     * Next button does nothing.
     */
    private String mCaptcha;
    private String mPhoneNumber;
    /**
     * Written by the Timer's background thread and read on the UI thread, hence volatile.
     */
    private volatile boolean isTimeout;
    private Timer mTimeoutTimer;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private int mType;
    private OnNextListener mListener;

    public void setOnNextListener(OnNextListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Stores the screen type in the arguments bundle, where onCreate reads it back into mType.
     */
    public static GetCaptchaFragment newInstance(int type) {
        GetCaptchaFragment fragment = new GetCaptchaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public GetCaptchaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mType stays 0 and only matches a case if a ConstantContainer value
        // happens to equal 0.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        mLayoutView = inflater.inflate(R.layout.get_captcha_layout, container, false);
        // Binding must come before initView, because initView writes to mPhoneEdit.
        ButterKnife.bind(this, mLayoutView);
        mPresenter = new GetCaptchaPresenter(this);
        initView();
        return mLayoutView;
    }

    private void initView() {
        // A type other than these two leaves the hint the layout defines.
        switch (mType) {
            case ConstantContainer.REGISTER:
                mPhoneEdit.setHint(R.string.phone_hint);
                break;
            case ConstantContainer.FORGET_PASSWORD:
                mPhoneEdit.setHint(R.string.input_registered_phone);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new Handler is made on every start. The countdown runnable posts to whichever instance
        // is current when it reschedules.
        mHandler = new Handler();

        bindEvent();
    }

    private void bindEvent() {

        // RxTextView.textChanges emits the current text as soon as it is subscribed, so the button
        // states are set right away on each start.
        mSubscriptions.add(RxTextView.textChanges(mPhoneEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // For example, 10 digits disables both buttons. With 11 digits and a
                        // 4-character code, Next becomes enabled.
                        if (charSequence.length() != 11) {
                            GetCaptchaFragment.this.setCaptchaBtnEnabled(false);
                            GetCaptchaFragment.this.setNextBtnEnabled(false);
                        } else {
                            GetCaptchaFragment.this.setNextBtnEnabled(mCaptchaEdit.getText().toString().length() == 4);
                            // The existence check runs only with a network and no countdown
                            // running. Typing 11 digits while the countdown shows 45 sends no
                            // request.
                            if (Utils.isNetworkAvailable(mContext) && mCountdownSeconds == 60) {
                                mPresenter.verifyPhoneExist(charSequence.toString());
                            }
                        }
                    }
                }));

        mSubscriptions.add(RxTextView.textChanges(mCaptchaEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // Next needs both lengths at once: 11 for the phone and 4 for the code.
                        if (mPhoneEdit.getText().toString().length() == 11 && charSequence.length() == 4) {
                            GetCaptchaFragment.this.setNextBtnEnabled(true);
                        } else {
                            GetCaptchaFragment.this.setNextBtnEnabled(false);
                        }
                    }
                }));
        mPhoneLayout.setOnFocusChangeListener(new InputLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus triggers the check. The trimmed length is tested, so trailing
                // spaces do not count towards the 11 digits.
                if (!hasFocus) {
                    try {
                        String phoneNumber = mPhoneEdit.getText().toString().trim();
                        if (phoneNumber.length() < 11) {
                            Utils.showToast(mContext, R.string.phone_error, Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        mSubscriptions.clear(); // onStart subscribes again
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Stops any pending countdown tick, which would otherwise write to button fields that
        // unbind has just nulled.
        mHandler.removeCallbacks(mRunnable);
        mLayoutView = null;
    }

    @OnClick({R.id.GetCaptchaBtn, R.id.NextBtn})
    public void onClick(View view) {
        // Accepts 11-character numbers that start with 13, 15 or 18 and end in eight digits. The
        // third character is limited by the bracketed classes.
        String mPhoneFormat  = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        switch (view.getId()) {
            case R.id.GetCaptchaBtn:
                if (mPhoneEdit.getText().toString().trim().matches(mPhoneFormat)){
                    if (Utils.isNetworkAvailable(mContext)) {
                        mPresenter.sendCaptcha(mPhoneEdit.getText().toString().trim());
                        // Locking the phone field keeps the number from changing while a code is
                        // being requested. beginTimer's final tick unlocks it.
                        mPhoneEdit.setFocusable(false);
                        mPhoneEdit.setFocusableInTouchMode(false);
                    }else {
                        Snackbar.make(mRootLayout, R.string.net_not_available, Snackbar.LENGTH_LONG)
                                .setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry action resends using whatever text is in the
                                        // field at the time of the tap.
                                        mPresenter.sendCaptcha(mPhoneEdit.getText().toString().trim());
                                    }
                                })
                                .show();
                    }

                }else {
                    Toast.makeText(mContext,"请输入正确的手机号码",  Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.NextBtn:
                verifyCaptcha();
                break;
            default:
                break;
        }
    }

    private void verifyCaptcha() {
        // Both values come only from sendCaptchaSuccess, so tapping Next before a code has arrived
        // is silently ignored.
        if (mPhoneNumber != null && mCaptcha != null) {
            if (!isTimeout) {
                // The typed code must match exactly, case and spaces included. mListener must have
                // been set through setOnNextListener before this point.
                if (mCaptchaEdit.getText().toString().equals(mCaptcha)) {
                    // It passes the number captured when the code arrived, not the field's current
                    // text.
                    mListener.onNext(mPhoneNumber);
                } else {
                    Utils.showToast(mContext, R.string.captcha_verify_error,
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            } else {
                Utils.showToast(mContext, R.string.captcha_timeout,
                        Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    }

    @Override
    public void beginTimer() {
        // Each run lowers the count and reschedules itself one second later. At 0 it re-enables
        // the button and the phone field and resets the count to 60. Starting from 60, the
        // immediate run shows 59 and the 60th run shows 0. The 61st run, about 60 seconds after
        // the first, restores the button.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mCountdownSeconds > 0) {
                    mCountdownSeconds--;
                    GetCaptchaFragment.this.setCaptchaBtnEnabled(false);
                    mGetCaptchaBtn.setText(mCountdownSeconds + "S后重试");
                    mHandler.postDelayed(this, 1000);
                } else {
                    GetCaptchaFragment.this.setCaptchaBtnEnabled(true);
                    mGetCaptchaBtn.setText(R.string.retry_get_captcha_btn);
                    mPhoneEdit.setFocusable(true);
                    mPhoneEdit.setFocusableInTouchMode(true);
                    mCountdownSeconds = 60;
                    mHandler.removeCallbacks(this);
                }
            }
        };
        // The first tick runs at once, so the button is disabled the moment the timer starts.
        mRunnable.run();
        // a new captcha gets its own three minutes
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        isTimeout = false;
        // The delay is CAPTCHA_TIMEOUT minutes converted to milliseconds; for example, 3 becomes
        // 180000. The task only flips the flag and touches no views.
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isTimeout = true;
            }
        }, ConstantContainer.CAPTCHA_TIMEOUT * 60 * 1000);
    }

    @Override
    public void sendCaptchaSuccess(String captcha) {
        // The number is read from the field here. The field has been locked since the send, so it
        // matches the number the code was sent to.
        mPhoneNumber = mPhoneEdit.getText().toString().trim();
        mCaptcha = captcha;
        Log.d("GetCaptchaFragment", "captcha received");
        Utils.showToast(mContext, R.string.captcha_send_success, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void sendCaptchaFailed(int msgResId) {
        GetCaptchaFragment.this.setCaptchaBtnEnabled(true);
        Utils.showToast(mContext, msgResId, Toast.LENGTH_SHORT, Gravity.CENTER);
        mGetCaptchaBtn.setText(R.string.retry_get_captcha_btn);
        mGetCaptchaBtn.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void verifyPhoneExistSuccess(boolean exist) {
        // The two types read the same answer in opposite ways: registration allows a code only for
        // an unknown number, and recovery only for a known one. Any other type leaves the button
        // as it was.
        switch (mType) {
            case ConstantContainer.REGISTER:
                if (exist) {
                    GetCaptchaFragment.this.setCaptchaBtnEnabled(false);
                    Utils.showToast(mContext, R.string.registered, Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    GetCaptchaFragment.this.setCaptchaBtnEnabled(true);
                }
                break;
            case ConstantContainer.FORGET_PASSWORD:
                if (exist) {
                    GetCaptchaFragment.this.setCaptchaBtnEnabled(true);
                } else {
                    GetCaptchaFragment.this.setCaptchaBtnEnabled(false);
                    Utils.showToast(mContext, R.string.phone_not_register,
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                break;
        }
    }

    @Override
    public void verifyPhoneExistFailed(int msgResId) {
        Utils.showToast(mContext, msgResId, Toast.LENGTH_SHORT, Gravity.CENTER);
        // A failed lookup leaves the button disabled until the text changes again and a new check
        // succeeds.
        GetCaptchaFragment.this.setCaptchaBtnEnabled(false);
    }

    /**
     * Keeps the text color in step with the enabled state. getResources needs the fragment to be
     * attached.
     */
    private void setCaptchaBtnEnabled(boolean enable) {
        if (enable) {
            mGetCaptchaBtn.setTextColor(getResources().getColor(R.color.colorAccent));
            mGetCaptchaBtn.setEnabled(true);
        } else {
            mGetCaptchaBtn.setTextColor(getResources().getColor(R.color.hintAndLine));
            mGetCaptchaBtn.setEnabled(false);
        }
    }

    private void setNextBtnEnabled(boolean enable) {
        if (enable) {
            mNextBtn.setTextColor(getResources().getColor(R.color.btnEnable));
            mNextBtn.setEnabled(true);
        } else {
            mNextBtn.setTextColor(getResources().getColor(R.color.btnDisable));
            mNextBtn.setEnabled(false);
        }
    }

    /**
     * Called with the phone number once the entered code matches and has not expired.
     */
    public interface OnNextListener {
        void onNext(String phoneNumber);
    }
}
