/*
 * Lets the user enter and confirm a password, either to register or to reset it, and hands the
 * trimmed password to an OnInputDoneListener. newInstance stores the mode in the arguments,
 * onCreate reads it into mType, and onCreateView binds the views and adapts their texts to that
 * mode. onStart subscribes to text changes of both boxes and enables the button only when both
 * hold at least six characters and the password matches the format; onStop drops those
 * subscriptions. isFormatTrue is shared by the two watchers and the focus listener, and the click
 * handler checks that both boxes match before calling back.
 */
package com.belbeto.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.Utils;
import com.belbeto.view.activity.AccordActivity;
import com.belbeto.view.customview.InputLayout;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Description: 密码输入Fragment，用于注册和忘记密码
 */
public class SetPasswordFragment extends Fragment {

    private static final String ARG_TYPE = "type";

    @Bind(R.id.passwordLayout) InputLayout mPasswordLayout;
    @Bind(R.id.confirmPasswordLayout) InputLayout mConfirmPasswordLayout;
    @Bind(R.id.PasswordEdit) EditText mPasswordEdit;
    @Bind(R.id.ConfirmPasswordEdit) EditText mConfirmPasswordEdit;
    @Bind(R.id.RegisterBtn) Button mRegisterBtn;
    @Bind(R.id.AccordHint) TextView mAccordHint;
    @Bind(R.id.AccordText) TextView mAccordText;
    @Bind(R.id.PasswordHintText) TextView mPasswordHintText;

    /**
     * Mode from the arguments: REGISTER (1) shows the register layout and FORGET_PASSWORD (2) the reset layout. Any other
     * value, or no arguments, leaves the layout defaults, and mType stays 0.
     */
    private int mType;
    private View mLayoutView;
    private Context mContext;
    private OnInputDoneListener mListener;
    /**
     * Holds the text-change subscriptions made in bindEvent so onStop can cancel them together;
     * clear leaves the container usable for the next onStart.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Last result of the format check, written by the password watcher and the focus listener and
     * read by the confirm watcher, which does not check the format itself.
     */
    private boolean isFormatTrue;

    /**
     * Requires 6 to 16 ASCII letters or digits with at least one letter and one digit: "abc123"
     * passes, while "abcdef", "123456" and "abc_123" fail.
     */
    private String mPasswordRegex="(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,16}";

    /**
     * 密码输入完成回调接口
     */
    public interface OnInputDoneListener {
        void onInputDone(String input);
    }

    /**
     * 设置密码输入完成回调
     *
     * @param listener OnInputDoneListener对象
     */
    public void setOnInputDoneListener(OnInputDoneListener listener) {
        this.mListener = listener;
    }

    public SetPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * 新建对象传入参数，用于Fragment内的判断和Activity区分不同的输入逻辑
     *
     * @param type 参数
     * @return SetPasswordFragment对象
     */
    public static SetPasswordFragment newInstance(int type) {
        // The mode goes into the arguments, not a field, so the framework can restore it when it
        // recreates the fragment.
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.set_password_layout, container, false);
        ButterKnife.bind(this, mLayoutView);
        initView();
        return mLayoutView;
    }

    /**
     * 初始化显示内容
     */
    private void initView() {
        // Only REGISTER and FORGET_PASSWORD change the texts. Reset mode hides the agreement views
        // with INVISIBLE, which keeps their space in the layout.
        switch (mType) {
            // 注册
            case ConstantContainer.REGISTER:
                mPasswordHintText.setText(R.string.input_password_hint);
                mPasswordEdit.setHint(R.string.set_password_hint);
                mRegisterBtn.setText(R.string.register);
                mAccordHint.setVisibility(View.VISIBLE);
                mAccordText.setVisibility(View.VISIBLE);
                break;
            // 重置密码
            case ConstantContainer.FORGET_PASSWORD:
                mPasswordHintText.setText(R.string.reset_password_hint);
                mPasswordEdit.setHint(R.string.input_password_hint);
                mRegisterBtn.setText(R.string.confirm);
                mAccordText.setVisibility(View.INVISIBLE);
                mAccordHint.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing here pairs with the clear in onStop, so the watchers run only while the
        // fragment is started.
        bindEvent();
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        //监听 密码框的输入字符串
        mSubscriptions.add(RxTextView.textChanges(mPasswordEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // Both boxes need at least 6 characters and the password its format, checked anew
                // on each edit (the focus check shows the toast).
                isFormatTrue = checkPasswordForm(charSequence.toString().trim());
                // Length is checked on the untrimmed text but the format on the trimmed text. So
                // "abc12 " passes the length test, fails the format, and keeps the button
                // disabled.
                if (charSequence.length() >= 6
                        && mConfirmPasswordEdit.getText().toString().length() >= 6
                        && isFormatTrue) {
                    mRegisterBtn.setEnabled(true);
                    mRegisterBtn.setTextColor(getResources().getColor(R.color.btnEnable));
                } else {
                    mRegisterBtn.setEnabled(false);
                    mRegisterBtn.setTextColor(getResources().getColor(R.color.btnDisable));
                }
            }
        }));

        //监听 确认密码框的输入字符串
        mSubscriptions.add(RxTextView.textChanges(mConfirmPasswordEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // Relies on the password watcher having set isFormatTrue. textChanges emits the
                // current text on subscription, and the password box is subscribed first, so the
                // flag is set before this runs.
                if (mPasswordEdit.getText().toString().length() >= 6
                        && charSequence.length() >= 6
                        && isFormatTrue) {
                    mRegisterBtn.setEnabled(true);
                    mRegisterBtn.setTextColor(getResources().getColor(R.color.btnEnable));
                } else {
                    mRegisterBtn.setEnabled(false);
                    mRegisterBtn.setTextColor(getResources().getColor(R.color.btnDisable));
                }
            }
        }));

        //当用户的输入完成，判断输入是不是符合要求的
        mPasswordLayout.setOnFocusChangeListener(new InputLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The format is checked again only when focus leaves the password layout, and only
                // then does a bad format produce a toast.
                if (!hasFocus) {
                    try {
                        String password = mPasswordEdit.getText().toString().trim();
                        if (!checkPasswordForm(password)) {
                            Utils.showToast(mContext, R.string.password_format_error, Toast.LENGTH_SHORT, Gravity.CENTER);
                            isFormatTrue=false;
                        }else {
                            isFormatTrue=true;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 检查用户密码是不是符合要求
     * @param password 用户输入的密码string
     * @return boolean
     */
    private  boolean  checkPasswordForm(String  password){
        Log.d("SetPasswordFragment","password.matches(mPasswordRegex):"+password.matches(mPasswordRegex));
        // password must not be null. The length bounds equal the {6,16} in mPasswordRegex, so the
        // regex decides the result.
        return   (password.length() >= 6
                && password.length() <= 16
                && password.matches(mPasswordRegex));
    }

    /**
     * 在view销毁时，清理butterknife
     */
    @Override
    public void onStop() {
        super.onStop();
        mSubscriptions.clear(); // onStart subscribes again
    }

    /**
     * 在view销毁时，清理butterknife
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so nothing may touch them afterwards; onStop has
        // already cleared the text watchers.
        ButterKnife.unbind(this);
        mLayoutView = null;
    }

    /**
     * 事件点击监听
     */
    @OnClick({R.id.RegisterBtn, R.id.AccordText})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.RegisterBtn:
                // The raw texts are compared but the trimmed password is sent. "abc123" and
                // "abc123 " differ and show the mismatch toast.
                if (mPasswordEdit.getText().toString().equals(mConfirmPasswordEdit.getText().toString())) {
                    mListener.onInputDone(mPasswordEdit.getText().toString().trim());
                }else {
                    Utils.showToast(mContext, R.string.password_compare_error, Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                break;
            case R.id.AccordText:
                // In reset mode this text is invisible and so receives no clicks, so only register
                // mode reaches here.
                startActivity(new Intent(mContext, AccordActivity.class));
                break;
        }
    }
}
