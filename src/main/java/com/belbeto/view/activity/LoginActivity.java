/*
 * A login screen that restores a saved phone number, shown masked, and also the saved password
 * when "remember password" is on. The login button is enabled only when the password is non-empty
 * and the phone text is exactly 11 characters. When the soft keyboard covers the login button, the
 * root layout slides up. Each resume either forwards an already logged-in user to MainActivity
 * after a delay or plays the logo and form entrance animations. Logins go through LoginPresenter,
 * which reports back through the ILoginView callbacks. On success, the token, number, login flag
 * and first-login defaults are persisted via QuickSimpleIO.
 */
package com.belbeto.view.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.belbeto.presenter.LoginPresenter;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.ILoginView;
import com.belbeto.view.customview.CheckBox;
import com.belbeto.view.customview.InputLayout;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

public class LoginActivity extends BaseActivity implements ILoginView {

    @Bind(R.id.LogoImg)
    ImageView mLogoImg;
    @Bind(R.id.AppNameLayout)
    LinearLayout mAppNameLayout;
    @Bind(R.id.PhoneEdit)
    EditText mPhoneEdit;
    @Bind(R.id.PassEdit)
    EditText mPassEdit;
    @Bind(R.id.ForgetPasswordBtn)
    Button mForgetPasswordBtn;
    @Bind(R.id.RememberPasswordCheck)
    CheckBox mRememberPasswordCheck;
    @Bind(R.id.LoginBtn)
    Button mLoginBtn;
    @Bind(R.id.RegisterBtn)
    Button mRegisterBtn;
    @Bind(R.id.LoginLayout)
    RelativeLayout mLoginLayout;
    @Bind(R.id.RootLayout)
    FrameLayout mRootLayout;
    @Bind(R.id.PhoneEditLayout)
    InputLayout mPhoneEditLayout;
    @Bind(R.id.PassEditLayout)
    InputLayout mPassEditLayout;

    /**
     * Receives this activity as its view and is started by login() and onActivityResult.
     */
    private LoginPresenter mPresenter;
    //动画的间隔时间
    public static final int ANIMATION_DURATION = 1000;


    private QuickSimpleIO mSimpleIO;
    /**
     * The real, unmasked stored number. It stays non-null until the phone field is emptied, and
     * getPhoneNumber uses it while the field still shows its masked form.
     */
    private String mPhoneNumber;
    private String mPassword;


    private DialogManager mDialogManager;
    private ProgressDialog mProgressDialog;
    /**
     * A field-level handler reused across attempts, so a new login attempt can cancel the previous
     * attempt's pending timeout.
     */
    private Handler mLoginTimeoutHandler = new Handler();
    private boolean isMoved;// 判断键盘是否已经弹出
    /**
     * Negative pixel offset applied to the root layout's translationY, or 0 when the keyboard
     * leaves the button visible.
     */
    private int mMove2UpDistance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // Must follow setContentView, since the bound views come from the inflated layout.
        // checkRemember and bindEvents both use those views.
        ButterKnife.bind(this);
        mSimpleIO = QuickSimpleIO.getInstance();
        mPresenter = new LoginPresenter(this);
        mDialogManager = new DialogManager(this);
        checkRemember();
        // Runs after checkRemember: RxTextView.textChanges emits the current text on subscription,
        // so restored values immediately pass through handleTextChanges and can enable the login
        // button.
        bindEvents();//设置事件
    }

    /**
     * 检查用户的记住密码状态
     */
    private void checkRemember() {
        // A null result means no number is stored, and then both fields stay empty.
        mPhoneNumber = mSimpleIO.getString("phoneNumber");
        if (mPhoneNumber != null) {
            // The field shows only the masked form, and mPhoneNumber keeps the real number for
            // getPhoneNumber to map back.
            mPhoneEdit.setText(Utils.maskPhoneNumber(mPhoneNumber));
            if (mSimpleIO.getBoolean("remember_pass")) {
                mPassword = mSimpleIO.getString("password");
                mPassEdit.setText(mPassword);
                mRememberPasswordCheck.setChecked(true);
            }
        }
    }

    /**
     * 绑定事件
     */
    private void bindEvents() {

        //手机号码监听
        RxTextView.textChanges(mPhoneEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // Emptying the phone field discards the stored number, so anything typed
                // afterwards is used as entered. The password is cleared along with it.
                if (mPhoneNumber != null && charSequence.length() == 0) {
                    mPhoneNumber = null;
                }
                if (charSequence.length() == 0) {
                    mPassEdit.setText("");
                }
                handleTextChanges();
            }
        });

        //密码监听
        RxTextView.textChanges(mPassEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charStream) {
                handleTextChanges();
            }
        });
        //光标失去焦点事件
        mPhoneEditLayout.setOnFocusChangeListener(new InputLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Only a too-short number is reported on focus loss. handleTextChanges
                    // separately demands exactly 11 characters.
                    if (mPhoneEdit.getText().toString().length() < 11) {
                        Utils.showToast(LoginActivity.this, R.string.phone_error, Toast
                                .LENGTH_SHORT, Gravity.CENTER);
                    }
                }
            }
        });
        //软键盘监听
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mRootLayout.getRootView().getHeight();
                int heightDifference = screenHeight / 3;
                // The keyboard counts as shown when more than a third of the root view's height is
                // hidden. Example: height 1920 gives a threshold of 640, and a visible bottom of
                // 1100 hides 820, which exceeds it.
                if ((screenHeight - r.bottom) > heightDifference) {
                    Log.d("LoginActivity", "键盘弹出来了");
                    if (!isMoved) {
                        Log.d("LoginActivity", "" + r.bottom + "    " + mLoginBtn.getBottom());
                        // Example: visible bottom 1100, button bottom 1300, and 16dp at density 3
                        // is 48 px, so the shift is -(1300 - 1100 + 48) = -248. If the button's
                        // bottom is already above the visible bottom, the shift is 0.
                        mMove2UpDistance = r.bottom < mLoginBtn.getBottom() ? -(int) (mLoginBtn
                                .getBottom() - r.bottom + Utils.dp2px(16,
                                getResources().getDisplayMetrics())) : 0;
                        // Set even when the shift is 0, so the reset runs only once per keyboard
                        // show/hide cycle.
                        isMoved = true;
                        move2up(mMove2UpDistance);
                    }
                } else {
                    if (isMoved) {
                        isMoved = false;
                        resetMove();
                    }
                }
            }
        });
        //记住密码
        mRememberPasswordCheck.setOnCheckedChangeListener(new CheckBox
                .onCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isChecked) {
                // Saved on every toggle, so recordUser reads the current choice.
                mSimpleIO.setBoolean("remember_pass", isChecked);
            }
        });

        //登录监听
        RxTextView.editorActionEvents(mPassEdit).subscribe(new Action1<TextViewEditorActionEvent>
                () {
            @Override
            public void call(TextViewEditorActionEvent textViewEditorActionEvent) {
                // Only the IME "Go" action logs in; other editor actions are ignored.
                switch (textViewEditorActionEvent.actionId()) {
                    case EditorInfo.IME_ACTION_GO:
                        InputMethodManager imm = (InputMethodManager) mPassEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) { //隐藏软键盘
                            imm.hideSoftInputFromWindow(mPassEdit.getApplicationWindowToken(), 0);
                        }
                        login();
                        break;
                }
            }
        });
    }
    //软键盘收回操作
    private void resetMove() {
        // Always animates back to 0, whatever distance was applied.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRootLayout, "translationY", 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
    //键盘弹出操作
    private void move2up(int move) {
        // A zero shift starts no animation.
        if (move != 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mRootLayout, "translationY", move);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * 判断是否能够点击登录按钮
     */
    private void handleTextChanges() {
        // Example: "1381234" has 7 characters, so the button is greyed and disabled even with a
        // password entered.
        if (!mPhoneEdit.getText().toString().equals("") && !mPassEdit.getText().toString().equals
                ("") && mPhoneEdit.getText().toString().length() == 11) {
            mLoginBtn.setTextColor(Color.parseColor(ConstantContainer.BUTTON_ENABLE_COLOR));
            mLoginBtn.setEnabled(true);
        } else {
            mLoginBtn.setTextColor(Color.parseColor(ConstantContainer.BUTTON_DISABLE_COLOR));
            mLoginBtn.setEnabled(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on each resume, so the entrance animations start again whenever the screen returns
        // without a stored login.
        checkLoginState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 判断用户是否登录
     */
    private void checkLoginState() {
        // "isLogin" is set true by recordUser after a successful login.
        if (!mSimpleIO.getBoolean("isLogin")) {
            executeAnimator();
        } else
            new Handler().postDelayed(new Runnable() {//延迟跳转
                @Override
                public void run() {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
            }, ANIMATION_DURATION);
    }


    /**
     * 开启动画
     */
    private void executeAnimator() {
        logoAnimation();
        loginFormAnimation();
    }


    /**
     * 表单动画
     */
    private void loginFormAnimation() {
        mLoginLayout.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mLoginLayout, "alpha", 1);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mLoginLayout, "translationY",
                0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIMATION_DURATION);
        // The form begins at 1500 ms and ends at 2500 ms, after the logo begins shrinking at 1000
        // ms. It animates to full alpha and zero offset from whatever state the layout starts in.
        animatorSet.setStartDelay((long) (1.5f * ANIMATION_DURATION));
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(alphaAnimator, translationYAnimator);
        animatorSet.start();
    }


    /**
     * logo动画、
     */
    private void logoAnimation() {
        //先把名称变为透明，动画的时候再显示
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mAppNameLayout, "alpha", 0);
        // The app name fades out over 200 ms, starting at 1000 ms, together with the logo's
        // shrink.
        alphaAnimator.setDuration(ANIMATION_DURATION / 5);
        alphaAnimator.setStartDelay(ANIMATION_DURATION);
        alphaAnimator.start();

        //logo缩小的动画
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mLogoImg, "scaleX", 0.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mLogoImg, "scaleY", 0.5f);
        //使logo上移动
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mLogoImg, "translationY",
                Utils.dp2px(-160, getResources().getDisplayMetrics()));
        //组合动画
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.setDuration(ANIMATION_DURATION);
        bouncer.setStartDelay(ANIMATION_DURATION);
        bouncer.setInterpolator(new DecelerateInterpolator());
        bouncer.playTogether(scaleXAnimator, scaleYAnimator, translationYAnimator);
        bouncer.start();

    }



    @OnClick({R.id.LoginBtn, R.id.RegisterBtn, R.id.ForgetPasswordBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LoginBtn:
                InputMethodManager imm = (InputMethodManager) mPassEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mPassEdit.getApplicationWindowToken(), 0);
                }
                login();
                break;
            case R.id.RegisterBtn:
                // Both request codes lead to the same handling in onActivityResult, which does not
                // inspect requestCode.
                startActivityForResult(new Intent(this, RegisterActivity.class), ConstantContainer.REGISTER);
                break;


            case R.id.ForgetPasswordBtn:
                startActivityForResult(new Intent(this, FindPasswordActivity.class), ConstantContainer.FORGET_PASSWORD);
                break;

        }
    }


    /**
     * 登录，
     */
    private void login() {
        if (Utils.isNetworkAvailable(this)) {
            // a retry takes over: the earlier attempt's timeout must not end this one
            mLoginTimeoutHandler.removeCallbacksAndMessages(null);
            // After 10.5 s, acts only if the progress dialog is still open, meaning no callback
            // has closed it yet. It then shows the network message and clears the password.
            mLoginTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        Snackbar.make(mRootLayout, R.string.net_not_available, Snackbar.LENGTH_SHORT)
                                .show();
                        mPassEdit.setText("");
                    }
                }
            }, 10500);
            mPresenter.login();
        } else {
            // Without a network, no request or timeout timer is started.
            Snackbar.make(mRootLayout, R.string.net_not_available, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result comes from the register or find-password screen. The presenter is called
        // directly, so the network check and timeout in login() do not apply here.
        if (resultCode == Activity.RESULT_OK && data != null) {
            mPhoneEdit.setText(data.getExtras().getString("phoneNumber"));
            mPassEdit.setText(data.getExtras().getString("password"));
            mPresenter.login();
        }
    }


    @Override
    public void showProgress() {
        // The reference is kept so hideProgress and the login timeout can dismiss this dialog.
        mProgressDialog = mDialogManager.showCircleProgressDialog("正在登录");
    }

    @Override
    public void hideProgress() {
        mProgressDialog.dismiss();
    }


    @Override
    public void loginSuccess(String token) {
        // Persist the token and user state before navigating. finish() keeps the login screen off
        // the back stack.
        saveToken(token);
        recordUser();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 保存Token
     *
     * @param token token值
     */
    private void saveToken(String token) {
        mSimpleIO.setString("token", token);
    }

    /**
     * 登录成功后执行
     */
    private void recordUser() {
        // getPhoneNumber returns the unmasked number when the field still shows the masked stored
        // one.
        String phoneNumber = getPhoneNumber();
        String password = getPassword();
        mSimpleIO.setString("phoneNumber", phoneNumber);
        // The password is written only while "remember password" is on. checkRemember reads it
        // back under the same flag.
        if (mSimpleIO.getBoolean("remember_pass")) {
            mSimpleIO.setString("password", password);
        }
        mSimpleIO.setBoolean("isLogin", true);
        // "firstLogin" is false until the first success, so the "isOpen" and "status" defaults are
        // written only once.
        if (!mSimpleIO.getBoolean("firstLogin")) {//其实就是判断是否第一次登录
            //添加这两个标志位，使用账号的时候就能正常显示
            mSimpleIO.setBoolean("isOpen", true);
            mSimpleIO.setInt("status", ConstantContainer.NOT_RECORD_VEHICLE_STATUS);
            mSimpleIO.setBoolean("firstLogin", true);
        }
    }

    @Override
    public void loginFailed(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
        // The password is cleared after a failure; the phone field keeps its text.
        mPassEdit.setText("");
    }

    @Override
    public String getPhoneNumber() {
        // Example: with a stored number whose masked form is still in the field, the stored number
        // is returned. If the user typed a different number, the typed text is returned instead.
        return (mPhoneNumber != null &&
                mPhoneEdit.getText().toString().contentEquals(
                        Utils.maskPhoneNumber(mPhoneNumber)
                )
        ) ? mPhoneNumber : mPhoneEdit.getText().toString();
    }

    @Override
    public String getPassword() {
        return mPassEdit.getText().toString();
    }
}
