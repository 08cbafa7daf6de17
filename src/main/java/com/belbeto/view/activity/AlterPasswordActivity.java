/*
 * Changes the user's password over two pages of a pager: the first collects the old password and
 * the second the new one. Each page reports its input through a listener set in bindEvent, which
 * stores the value in a field and asks AlterPasswordPresenter to act. The presenter reads the
 * stored values back through getOldPassword, getNewPassword and getToken, and answers through the
 * IAlterPasswordView callbacks. A verified old password moves the pager to the second page, and
 * both outcomes of the change show a message and close the screen.
 */
package com.belbeto.view.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belbeto.R;
import com.belbeto.presenter.AlterPasswordPresenter;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.IAlterPasswordView;
import com.belbeto.view.customview.ViewPagerNoTouch;
import com.belbeto.view.fragment.OldPasswordFragment;
import com.belbeto.view.fragment.SetPasswordFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AlterPasswordActivity extends BaseActivity implements IAlterPasswordView {

    @Bind(R.id.Toolbar)
    Toolbar mToolbar;
    @Bind(R.id.activity_register)
    LinearLayout mRootLayout;
    private ProgressDialog mDialog;
    @Bind(R.id.ViewPager)
    ViewPagerNoTouch mViewPager;

    /**
     * The pages in order: index 0 is the old-password page and index 1 is the new-password page,
     * which verifyOldPasswordSuccess moves to.
     */
    List<Fragment> mFragments;
    private AlterPasswordPresenter mPresenter;
    private OldPasswordFragment mOldPasswordFragment;
    private SetPasswordFragment mSetPasswordFragment;
    private FragmentPagerAdapter mPagerAdapter;
    private QuickSimpleIO mSimpleIO;
    /**
     * Filled by the page listeners just before the presenter is called, because the presenter
     * reads them through the getters.
     */
    private String mOldPassword;
    private String mNewPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() makes the pages anew and gives them their listeners, so saved pages are not restored
        super.onCreate(null);
        setContentView(R.layout.activity_alter);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after init from onCreate, so both page fragments exist when their listeners are
        // set.
        bindEvent();
    }

    /**
     * 绑定点击事件
     */
    private void bindEvent(){
        //将OldPasswordFragment的监听器传递过来
        mOldPasswordFragment.setOnNextListener(new OldPasswordFragment.OnNextListener() {
            @Override
            public void onNext(String oldPassword) {
                // Has to be stored before verifyOldPassword, which reads it back through
                // getOldPassword.
                mOldPassword=oldPassword;
                if (Utils.isNetworkAvailable(AlterPasswordActivity.this)){
                    mPresenter.verifyOldPassword();
                }else{
                    // When offline the check is not made. The Snackbar's retry action calls
                    // verifyOldPassword without testing the network again and uses the password
                    // already stored.
                    Snackbar.make(mRootLayout, R.string.net_not_available, Snackbar.LENGTH_LONG).setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.verifyOldPassword();
                        }
                    }).show();
                }
            }
        });
        mSetPasswordFragment.setOnInputDoneListener(new SetPasswordFragment.OnInputDoneListener() {

            @Override
            public void onInputDone(String newPassword) {
                // Has to be stored before alterPassword, which reads it back through
                // getNewPassword.
                mNewPassword=newPassword;
                mPresenter.alterPassword();
            }
        });

        //监听Toolbar事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlterPasswordActivity.this.finish();
            }
        });
    }


    private void init(){
        mPresenter=new AlterPasswordPresenter(this);
        mSimpleIO=QuickSimpleIO.getInstance();
        //设置新密码的Fragment
        mSetPasswordFragment=SetPasswordFragment.newInstance(2);
        //验证旧密码的Fragment
        mOldPasswordFragment =new OldPasswordFragment();
        //添加到集合
        mFragments=new ArrayList<>();
        mFragments.add(mOldPasswordFragment);
        mFragments.add(mSetPasswordFragment);


        //初始化适配器
        mPagerAdapter=new AlterPasswordPagerAdapter(getSupportFragmentManager());
        // The adapter reads mFragments, so the list has to be filled before the adapter is set.
        mViewPager.setAdapter(mPagerAdapter);

    }

    @Override
    public void showProgress() {
        // Each call makes a new DialogManager and keeps the dialog so hideProgress can close it,
        // which means hideProgress relies on showProgress having run first.
        mDialog=new DialogManager(this).showCircleProgressDialog("请稍后");
    }

    @Override
    public void hideProgress() {
        mDialog.dismiss();
    }

    @Override
    public String getOldPassword() {
        return mOldPassword;
    }

    @Override
    public String getToken() {
        // The session token is read from QuickSimpleIO under the key "token".
        return mSimpleIO.getString("token");
    }

    @Override
    public String getNewPassword() {
        return mNewPassword;
    }

    @Override
    public void verifyOldPasswordSuccess() {
        // Index 1 is the new-password page.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void verifyOldPasswordFailed(int msgResId) {
        Toast.makeText(this,msgResId,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void alterPasswordSuccess() {
        Toast.makeText(this,R.string.set_new_password_success,Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void alterPasswordFailed(int msgResId) {
        Toast.makeText(this,msgResId,Toast.LENGTH_SHORT).show();
        // A failed change also closes the screen, so the user has to start again from the old
        // password.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Serves the two prepared fragments by position and creates none of its own, so the page count
     * is the size of mFragments.
     */
    class AlterPasswordPagerAdapter extends FragmentPagerAdapter {

        public AlterPasswordPagerAdapter(FragmentManager fm) {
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
