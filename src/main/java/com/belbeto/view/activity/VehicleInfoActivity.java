/*
 * Fetches and shows two vehicle fields for the stored login token. onCreate binds the views and
 * the presenter, then calls loadVehicleInfo. When online, that shows loading text and fires both
 * presenter requests; when offline, it writes the offline message into both fields and offers a
 * retry. The presenter answers through the IVehicleInfoView callbacks, each of which touches only
 * its own field, and asks getToken for the token. Only the frame number failure also raises a
 * toast.
 */
package com.belbeto.view.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbeto.R;
import com.belbeto.presenter.VehicleInfoPresenter;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.IVehicleInfoView;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the logged-in user's vehicle frame number and driving license, both fetched through
 * VehicleInfoPresenter. The license is shown as the text the server
 * gives. A failed request shows its message in the field it was for and as a toast. Views are looked up with findViewById: this screen has no committed
 * ButterKnife binder.
 */
public class VehicleInfoActivity extends BaseActivity implements IVehicleInfoView {

    private Toolbar mToolbar;
    private LinearLayout mRootLayout;
    private TextView mFrameNoText;
    private TextView mLicenseText;

    private VehicleInfoPresenter mPresenter;
    private QuickSimpleIO mSimpleIO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        mToolbar = (Toolbar) findViewById(R.id.Toolbar);
        mRootLayout = (LinearLayout) findViewById(R.id.RootLayout);
        mFrameNoText = (TextView) findViewById(R.id.VehicleFrameNoText);
        mLicenseText = (TextView) findViewById(R.id.LicenseText);

        mSimpleIO = QuickSimpleIO.getInstance();
        // The presenter keeps this activity as its view and reports each request's outcome through
        // the callbacks below.
        mPresenter = new VehicleInfoPresenter(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadVehicleInfo();
    }

    private void loadVehicleInfo() {
        if (Utils.isNetworkAvailable(this)) {
            // Each field keeps the loading text until its own callback replaces it; the two
            // requests are independent, so their answers may arrive in either order.
            mFrameNoText.setText(R.string.screen_loading);
            mLicenseText.setText(R.string.screen_loading);
            mPresenter.getVehicleFrameNo();
            mPresenter.getVehicleLicense();
        } else {
            mFrameNoText.setText(R.string.net_not_available);
            mLicenseText.setText(R.string.net_not_available);
            // LENGTH_INDEFINITE keeps the retry offer up until it is acted on. Retry reruns the
            // whole check, so a tap while still offline shows a fresh snackbar.
            Snackbar.make(mRootLayout, R.string.net_not_available, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadVehicleInfo();
                        }
                    }).show();
        }
    }

    @Override
    public String getToken() {
        // Read from storage on every call rather than cached, so it reflects whatever token is
        // stored at that moment.
        return mSimpleIO.getString("token");
    }

    @Override
    public void getVehicleFrameNoSuccess(String frameNo) {
        mFrameNoText.setText(frameNo);
    }

    @Override
    public void getVehicleFrameNoFailed(int msgResId) {
        // setText(int) resolves the resource, so the field shows the error text in place of the
        // loading text.
        mFrameNoText.setText(msgResId);
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getVehicleLicenseSuccess(String license) {
        mLicenseText.setText(license);
    }

    @Override
    public void getVehicleLicenseFailed(int msgResId) {
        // Unlike the frame number failure, no toast is shown here.
        mLicenseText.setText(msgResId);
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
}
