/*
 * Runs password recovery as three pages in a pager: a captcha for a phone number, a vehicle frame
 * number, then a new password. Each page reports through a listener set in bindEvent. The activity
 * stores the reported value and then either moves the pager or asks FIndPasswordPresenter to act.
 * The presenter's answers arrive through the callbacks. A successful password change returns the
 * phone number and new password to the caller as the result, while a failed one shows a toast and
 * closes the screen.
 */
package com.belbeto.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belbeto.R;
import com.belbeto.presenter.FIndPasswordPresenter;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DialogManager;
import com.belbeto.view.api.IFindPasswordView;
import com.belbeto.view.customview.ViewPagerNoTouch;
import com.belbeto.view.fragment.GetCaptchaFragment;
import com.belbeto.view.fragment.SetPasswordFragment;
import com.belbeto.view.fragment.VehicleFrameFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FindPasswordActivity extends BaseActivity implements IFindPasswordView {

    @Bind(R.id.ViewPager)
    ViewPagerNoTouch mViewPager;
    @Bind(R.id.Toolbar)
    Toolbar mToolbar;

    List<Fragment> mFragments;
    private FragmentPagerAdapter mPagerAdapter;
    private GetCaptchaFragment mGetCaptchaFragment;
    private SetPasswordFragment mSetPasswordFragment;
    private VehicleFrameFragment mVehicleFrameFragment;
    /**
     * Filled in by the page listeners and returned by the getters. Each one is null until its page
     * has reported.
     */
    private String mPhoneNumber;
    private String mPassword;
    private String mVehicleFrameNo;
    private FIndPasswordPresenter mPresenter;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() makes the pages anew and gives them their listeners, so saved pages are not restored
        super.onCreate(null);
        setContentView(R.layout.activity_find);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listeners need the pages made in init, which onCreate runs before onStart.
        bindEvent();
    }

    private void bindEvent() {
        mGetCaptchaFragment.setOnNextListener(new GetCaptchaFragment.OnNextListener() {
            @Override
            public void onNext(String phoneNumber) {
                mPhoneNumber = phoneNumber;
                // Only stores the number and moves to the vehicle frame page. No presenter call
                // happens at this step.
                mViewPager.setCurrentItem(1);
            }
        });
        mVehicleFrameFragment.setOnNextListener(new VehicleFrameFragment.OnNextListener() {
            @Override
            public void onNext(String vehicleFrameNo) {
                mVehicleFrameNo = vehicleFrameNo;
                // The pager stays on this page until verifyVehicleFrameNoSuccess moves it to the
                // password page. On failure only a toast is shown.
                mPresenter.verifyVehicleFrame();
            }
        });
        mSetPasswordFragment.setOnInputDoneListener(new SetPasswordFragment.OnInputDoneListener() {
            @Override
            public void onInputDone(String password) {
                mPassword = password;
                // Stored before the presenter call so that getPassword already returns the new
                // value.
                mPresenter.setNewPassword();
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordActivity.this.finish();
            }
        });
    }

    private void init() {
        // Both of these pages get the same forget-password constant, while the vehicle frame page
        // is built without one.
        mGetCaptchaFragment = GetCaptchaFragment.newInstance(ConstantContainer.FORGET_PASSWORD);
        mSetPasswordFragment = SetPasswordFragment.newInstance(ConstantContainer.FORGET_PASSWORD);
        mVehicleFrameFragment = new VehicleFrameFragment();


        // The list order fixes the pager indices used by setCurrentItem: 0 is the captcha page, 1
        // the vehicle frame page, 2 the new-password page.
        mFragments = new ArrayList<>();
        mFragments.add(mGetCaptchaFragment);
        mFragments.add(mVehicleFrameFragment);
        mFragments.add(mSetPasswordFragment);

        // The adapter serves the page instances already held in mFragments instead of creating new
        // ones.
        mPagerAdapter = new FindPasswordPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mPresenter = new FIndPasswordPresenter(this);
    }

    @Override
    public void showProgress() {
        mDialog = new DialogManager(this).showCircleProgressDialog("请稍后");
        mDialog.show();
    }

    @Override
    public void hideProgress() {
        mDialog.dismiss();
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
    public String getVehicleFrameNo() {
        return mVehicleFrameNo;
    }

    @Override
    public void verifyVehicleFrameNoSuccess() {
        mViewPager.setCurrentItem(2);
    }

    @Override
    public void verifyVehicleFrameNoFailed(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setNewPasswordSuccess() {
        Toast.makeText(this, R.string.set_new_password_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller receives the keys "phoneNumber" and "password" with RESULT_OK. No result is
        // set on failure or on the toolbar's back, so the caller then sees the default cancelled
        // result.
        bundle.putString("phoneNumber", mPhoneNumber);
        bundle.putString("password", mPassword);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setNewPasswordFailed(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
        // Closes the screen even on failure, so recovery starts again from the first page.
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Analytics resume is reported here, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Returns pages from the fixed list by position. The count is the three pages added in init.
     */
    class FindPasswordPagerAdapter extends FragmentPagerAdapter {
        public FindPasswordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

}
