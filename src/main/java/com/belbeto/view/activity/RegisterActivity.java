package com.belbeto.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belbeto.R;
import com.belbeto.presenter.RegisterPresenter;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.IRegisterView;
import com.belbeto.view.customview.ViewPagerNoTouch;
import com.belbeto.view.fragment.GetCaptchaFragment;
import com.belbeto.view.fragment.SetPasswordFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page registration: page 0 verifies the phone by captcha, page 1 sets the password, then
 * RegisterPresenter registers the account. On success the phone number and password go back to
 * LoginActivity (extras "phoneNumber" and "password", RESULT_OK), which logs in with them.
 * Views are looked up with findViewById: this screen has no committed ButterKnife binder.
 */
public class RegisterActivity extends BaseActivity implements IRegisterView {

    /**
     * The pager ignores swipes, so these indices, passed to setCurrentItem, are the only way
     * between pages.
     */
    private static final int PAGE_CAPTCHA = 0;
    private static final int PAGE_PASSWORD = 1;

    private Toolbar mToolbar;
    private LinearLayout mRootLayout;
    private ViewPagerNoTouch mViewPager;

    private List<Fragment> mFragments;
    private GetCaptchaFragment mGetCaptchaFragment;
    private SetPasswordFragment mSetPasswordFragment;
    private RegisterPresenter mPresenter;
    /**
     * Null whenever no progress is on screen; hideProgress always resets it, so a later
     * hideProgress is a no-op.
     */
    private ProgressDialog mDialog;
    private String mPhoneNumber;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() makes the pages anew and gives them their listeners, so saved pages are not restored
        super.onCreate(null);
        setContentView(R.layout.activity_register);
        mToolbar = (Toolbar) findViewById(R.id.Toolbar);
        mRootLayout = (LinearLayout) findViewById(R.id.activity_register);
        mViewPager = (ViewPagerNoTouch) findViewById(R.id.ViewPager);
        init();
    }

    /**
     * bindEvent runs on every start, so each return to the foreground hands the pages new listener
     * objects.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bindEvent();
    }

    private void init() {
        mGetCaptchaFragment = GetCaptchaFragment.newInstance(ConstantContainer.REGISTER);
        mSetPasswordFragment = SetPasswordFragment.newInstance(ConstantContainer.REGISTER);

        // The add order fixes the page indices PAGE_CAPTCHA and PAGE_PASSWORD.
        mFragments = new ArrayList<>();
        mFragments.add(mGetCaptchaFragment);
        mFragments.add(mSetPasswordFragment);

        mViewPager.setAdapter(new RegisterAdapter(getSupportFragmentManager()));

        mPresenter = new RegisterPresenter(this);
    }

    private void bindEvent() {
        mGetCaptchaFragment.setOnNextListener(new GetCaptchaFragment.OnNextListener() {
            @Override
            public void onNext(String phoneNumber) {
                // Kept here because registerSuccess sends this same number back to the caller.
                mPhoneNumber = phoneNumber;
                mViewPager.setCurrentItem(PAGE_PASSWORD);
            }
        });
        mSetPasswordFragment.setOnInputDoneListener(new SetPasswordFragment.OnInputDoneListener() {
            @Override
            public void onInputDone(String password) {
                // Stored before the presenter call, which reads it back through getPassword.
                mPassword = password;
                register();
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

    private void register() {
        // Checked before every attempt; the snackbar's retry calls register() again, so it checks
        // the network again before anything reaches the presenter.
        if (Utils.isNetworkAvailable(this)) {
            mPresenter.register();
        } else {
            Snackbar.make(mRootLayout, R.string.net_not_available, Snackbar.LENGTH_LONG)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            register();
                        }
                    }).show();
        }
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public void showProgress() {
        // showCircleProgressDialog shows the dialog itself.
        mDialog = new DialogManager(this).showCircleProgressDialog(getString(R.string.screen_please_wait));
    }

    @Override
    public void hideProgress() {
        // Called from registerFailed and onDestroy even when no dialog was shown, so both checks
        // are needed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    @Override
    public void registerSuccess() {
        Toast.makeText(this, R.string.screen_register_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mPhoneNumber);
        bundle.putString("password", mPassword);
        intent.putExtras(bundle);
        // LoginActivity fills its form with these and logs in.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void registerFailed(int msgResId) {
        // The presenter's onError path reports here without hiding the progress first.
        hideProgress();
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
        // Any other failure keeps the user on the password page, with the phone number and
        // password still held, for another try.
        if (msgResId == R.string.registered) {
            // The phone is taken: back to the captcha page to enter another one.
            mViewPager.setCurrentItem(PAGE_CAPTCHA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics session covers only the time this screen
        // is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so no dialog stays attached to a window that is going
        // away.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Pages come straight from mFragments, so the list must be filled before setAdapter.
     */
    class RegisterAdapter extends FragmentPagerAdapter {
        RegisterAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to the fragments added in init(); getCount keeps position
            // within the list.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
