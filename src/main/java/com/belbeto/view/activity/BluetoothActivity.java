/*
 * Screen for pairing the phone with a BLE device and for cancelling that pairing. On create it
 * reads the stored device address: with none it scans through BluetoothPresenter, which answers
 * via findDeviceSuccess or findDeviceFailed; with one it shows the connected layout and binds
 * BluetoothService. Pairing runs as row tap, confirm, getBlueKey, createBond, a BOND_BONDED
 * broadcast, a service connect with the key, and a write-success broadcast carrying BOND_SUCCESS
 * that ends the activity, with a BOND_TIMEOUT runnable as fallback. Cancelling sends code "3" to
 * the server; callbackSuccess then writes the remove code to the device or removes the bond
 * directly, and cancelBondSuccess clears the stored keys. Two receivers, active between onResume
 * and onPause, drive these steps and share the flags isForceCancel, isVerifyFailed and
 * isCancelTimedOut.
 */
package com.belbeto.view.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.belbeto.presenter.BluetoothPresenter;
import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.QuickOkIo;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.Adapter.BluetoothListAdapter;
import com.belbeto.view.api.IBluetoothVIew;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothActivity extends BaseActivity implements IBluetoothVIew {

    /**
     * Set by ButterKnife.bind in onCreate before init runs, so init and every later method can use
     * them.
     */
    @Bind(R.id.Toolbar)
    Toolbar mToolbar;
    @Bind(R.id.BluetoothTitle)
    TextView mBluetoothTitle;
    @Bind(R.id.RecyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.FindBtn)
    Button mFindBtn;
    @Bind(R.id.FindDeviceLayout)
    LinearLayout mFindDeviceLayout;
    @Bind(R.id.CancelBtn)
    Button mCancelBtn;
    @Bind(R.id.ConnectedLayout)
    LinearLayout mConnectedLayout;
    @Bind(R.id.ConnectedNameText)
    TextView mConnectedNameText;
    @Bind(R.id.RootLayout)
    LinearLayout mRootLayout;
    @Bind(R.id.SearchProgressBar)
    ProgressBar mSearchProgressBar;

    private BluetoothPresenter mPresenter;
    /**
     * Scan results; positions from the list adapter index into this list, so it must be the same
     * list the adapter was built with.
     */
    private List<com.belbeto.entity.BluetoothDevice> mDevices;
    private BluetoothListAdapter mListAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Device being paired or already paired, set in init from the stored address or from a tapped
     * row. Its bond state decides the branches in bondDevice, bondFailed, callbackSuccess and the
     * REMOVE_BOND case, so it must be set before any of them run.
     */
    private BluetoothDevice mDevice;
    private BluetoothService mBluetoothService;
    private DialogManager mDialogManager;
    /**
     * Spinner of the row being paired. Non-null makes bindListEvent ignore further taps;
     * hideProgress sets it back to null.
     */
    private ProgressBar mProgressBar;
    /**
     * Server key, kept only after the check in getBlueKeySuccess passes, and handed to the service
     * connect once the bond reaches BOND_BONDED.
     */
    private String mBlueKey;
    /**
     * True during a forced cancel: callbackSuccess then removes the bond locally without writing
     * to the device, and the BOND_NONE branch shows no failure dialog.
     */
    private boolean isForceCancel;
    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    /**
     * Target device address; null in init means nothing is paired yet.
     */
    private String mDeviceAddress;
    /**
     * Lets the scan-failed dialog appear once; a pairing failure seen through BOND_NONE also
     * clears it.
     */
    private boolean isFirstFind = true;
    /**
     * Local broadcasts from BluetoothService, registered in onResume. Service discovery enables
     * the cancel button; a write success is dispatched on its "state" extra.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                mCancelBtn.setTextColor(getResources().getColor(R.color.btnEnable));
                mCancelBtn.setEnabled(true);
            } else if (BluetoothService.ACTION_GATT_WRITE_SUCCESS.equals(action)) {
                // -1 when the extra is missing, which matches no case, so such a broadcast does
                // nothing.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case ConstantContainer.BOND_SUCCESS:
                        bondSuccess();
                        break;
                    case ConstantContainer.REMOVE_BOND:
                        // Mark the service disconnected and close it before removing the bond. The
                        // resulting BOND_NONE broadcast then finishes the cleanup in mBondStateReceiver.
                        mBluetoothService.setConnected(false);
                        mBluetoothService.close();
                        // A bonded device loses its bond by reflection and the BOND_NONE broadcast
                        // finishes the cleanup; for an unbonded one cleanup runs at once.
                        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            try {
                                removeBond(mDevice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            cancelBondSuccess();
                        }
                        break;
                }
            } else if (BluetoothService.ACTION_VERIFY_FAILED.equals(action)) {
                hideProgress();
                mDialogManager.showAlertDialog(R.string.bond_failed_title, R.string.verify_key_failed, R.string.see);
            } else if (BluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {

            }
        }
    };
    /**
     * Last alert shown; tested before showing another bond-failed alert so two do not stack, and
     * dismissed in onDestroy.
     */
    private Dialog mAlertDialog;
    /**
     * Set by bondFailed and never reset here, so after one bondFailed the BOND_NONE failure branch
     * stays off for this activity instance.
     */
    private boolean isVerifyFailed;
    private QuickSimpleIO mSimpleIO;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Posted when a pairing starts; removed by bondSuccess, bondFailed, getBlueKeyFailed and the
     * BOND_NONE failure branch so it cannot report a failure afterwards.
     */
    private Runnable mBondTimeoutRunnable;
    /**
     * Set when a cancel's 15 s timeout fires with the progress dialog still up. The next
     * callbackSuccess only resets it, so a late server reply does not go on to unpair.
     */
    private boolean isCancelTimedOut;
    private QuickOkIo mOkIo;
    /**
     * mBluetoothService stays null until onServiceConnected runs, which happens after bindService
     * returns.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothService = ((BluetoothService.LocalBinder) service).getService();

            // A stored address means an earlier pairing, so the service reconnects without a key;
            // during a fresh pairing no address is stored yet and connecting waits for
            // BOND_BONDED.
            if (mSimpleIO.getString("deviceAddress") != null) {
                mBluetoothService.connect(mSimpleIO.getString("deviceAddress"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService = null;
        }
    };
    /**
     * System bond-state broadcasts, registered in onResume. A missing EXTRA_BOND_STATE reads as 0
     * from the Bundle, which matches no case.
     */
    private BroadcastReceiver mBondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //特有的广播事件：匹配状态改变
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                Bundle extras = intent.getExtras();
                int state = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Toast.makeText(BluetoothActivity.this, "设备配对中", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // An empty or missing stored address means the device was never fully
                        // paired, so BOND_NONE marks a failed pairing; with an address stored it
                        // ends a cancel.
                        if (mSimpleIO.getString("deviceAddress") == null || mSimpleIO.getString("deviceAddress").equals("")) {
                            // Skipped during a forced cancel, and skipped once bondFailed has
                            // already handled the failure.
                            if (!isForceCancel) {
                                Log.d("BluetoothActivity", "验证失败,已解除配对");
                                if (!isVerifyFailed) {
                                    hideProgress();
                                    closeService();
                                    mHandler.removeCallbacks(mBondTimeoutRunnable);
                                    // The dialog is shown on the UI thread, and the try stops a
                                    // failure to show it from reaching the receiver.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            try {
                                                if (mAlertDialog == null || !mAlertDialog.isShowing()) {
                                                    mAlertDialog = mDialogManager.showAlertDialog(R.string.bond_failed_title, R.string.bond_failed, R.string.see);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    isFirstFind = false;
                                }
                            }
                        } else {
                            cancelBondSuccess();
                            Toast.makeText(BluetoothActivity.this, "配对已移除", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Once bonded, the service is connected with the server key; if the key is
                    // absent or the service has not bound yet, nothing connects here.
                    case BluetoothDevice.BOND_BONDED:
                        Toast.makeText(BluetoothActivity.this, "设备已配对", Toast.LENGTH_SHORT).show();
                        if (mBlueKey != null && mBluetoothService != null) {
                            mBluetoothService.connect(mDeviceAddress, mBlueKey);
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        ButterKnife.bind(this);

        init();
    }

    /**
     * Sets the first screen state. Scanning and binding the service both need a status other than
     * NOT_RECORD_VEHICLE_STATUS and REPORT_THE_LOSS_STATUS and the stored "isOpen" flag true;
     * scanning also needs Bluetooth on and location enabled.
     */
    private void init() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        mHandler = new Handler();
        mSimpleIO = QuickSimpleIO.getInstance();
        mOkIo = QuickOkIo.getInstance();
        mDialogManager = new DialogManager(this);
        // Read once here; onClick reads the status again on each tap so later changes take effect.
        int status = mSimpleIO.getInt("status");
        mPresenter = new BluetoothPresenter(this);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mDeviceAddress = mSimpleIO.getString("deviceAddress");

        if (mDeviceAddress == null) {
            mDevices = new ArrayList<>();

            if (mBluetoothAdapter.isEnabled() && status != ConstantContainer.NOT_RECORD_VEHICLE_STATUS && status != ConstantContainer.REPORT_THE_LOSS_STATUS && mSimpleIO.getBoolean("isOpen")) {
                // Without location enabled no scan starts: the find button is reset and the user
                // is offered the location settings screen, opened with request code 6.
                if (!Utils.isGpsEnable(this)) {
                    endFind();
                    mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 6);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, R.string.open_gps_hint, R.string.wait, R.string.open);
                } else {
                    mPresenter.findDevice();
                }
            } else {
                endFind();
            }
        } else {
            // The connected layout below is shown even when these checks fail; only binding the
            // service is skipped.
            if (status != ConstantContainer.NOT_RECORD_VEHICLE_STATUS && status != ConstantContainer.REPORT_THE_LOSS_STATUS && mSimpleIO.getBoolean("isOpen")) {
                openService();
            }
            // The views are put straight into the connected state with no animation.
            mDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
            mFindDeviceLayout.setAlpha(0);
            mFindDeviceLayout.setVisibility(View.INVISIBLE);
            mConnectedLayout.setVisibility(View.VISIBLE);
            mConnectedLayout.setAlpha(1);
            mConnectedLayout.setScaleX(1);
            mConnectedLayout.setScaleY(1);
            mConnectedNameText.setText(mSimpleIO.getString("deviceName"));
            mBluetoothTitle.setText(R.string.connectedDevice);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindEvent();
    }

    /**
     * Runs on every onStart; each setter replaces the earlier listener, so repeated starts do not
     * stack them.
     */
    private void bindEvent() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothActivity.this.finish();
            }
        });

        // A long press offers a forced cancel, which needs network and Bluetooth but, unlike the
        // normal click path, no live connection to the device.
        mCancelBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
                    @Override
                    public void onConfirm() {
                        if (Utils.isNetworkAvailable(BluetoothActivity.this) && mBluetoothAdapter.isEnabled()) {
                            forceCancelBond();
                        } else {
                            Toast.makeText(BluetoothActivity.this, "强制取消配对失败,请检查网络是否正常", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }, R.string.force_cancel_bond_title, R.string.force_cancel_bond, R.string.cancel, R.string.confirm);
                return true;
            }
        });
    }

    /**
     * Sends code "3" with isForceCancel set, so callbackSuccess removes the bond locally. If the
     * progress dialog is still up 15 s later, the attempt is marked timed out and code "1" is sent
     * instead.
     */
    private void forceCancelBond() {
        mOkIo.writeLog("强制取消配对");
        isForceCancel = true;
        showProgressDialog();
        mPresenter.callbackToServer("3");

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            Toast.makeText(BluetoothActivity.this, "强制取消配对失败,请检查网络是否正常", Toast.LENGTH_LONG).show();
                            isCancelTimedOut = true;
                            mPresenter.callbackToServer("1");
                            mHandler.removeCallbacks(this);
                        }
                    });
                }
            }
        }, 15000);
    }

    /**
     * Both buttons pass the same guards in order: Bluetooth off, device reported lost, no vehicle
     * recorded, "isOpen" off. The action runs only when none of them applies.
     */
    @OnClick({R.id.FindBtn, R.id.CancelBtn})
    public void onClick(View view) {
        int status = mSimpleIO.getInt("status");
        switch (view.getId()) {
            case R.id.FindBtn:
                if (!mBluetoothAdapter.isEnabled()) {
                    Snackbar.make(mRootLayout, "您已关闭手机蓝牙,请打开后重试", Snackbar.LENGTH_LONG).show();
                } else if (status == ConstantContainer.REPORT_THE_LOSS_STATUS) {
                    Snackbar.make(mRootLayout, "您的设备已挂失", Snackbar.LENGTH_LONG).show();
                } else if (status == ConstantContainer.NOT_RECORD_VEHICLE_STATUS) {
                    Snackbar.make(mRootLayout, R.string.not_bind_vehicle, Snackbar.LENGTH_LONG).show();
                } else if (!mSimpleIO.getBoolean("isOpen")){
                    Snackbar.make(mRootLayout, "您已关闭舒适进入功能,请打开后重试", Snackbar.LENGTH_LONG).show();
                } else {
                    mPresenter.findDevice();
                }
                break;
            case R.id.CancelBtn:
                if (!mBluetoothAdapter.isEnabled()) {
                    Snackbar.make(mRootLayout, "您已关闭手机蓝牙,请打开后重试", Snackbar.LENGTH_LONG).show();
                } else if (status == ConstantContainer.REPORT_THE_LOSS_STATUS) {
                    Snackbar.make(mRootLayout, "您的设备已挂失", Snackbar.LENGTH_LONG).show();
                } else if (status == ConstantContainer.NOT_RECORD_VEHICLE_STATUS) {
                    Snackbar.make(mRootLayout, R.string.not_bind_vehicle, Snackbar.LENGTH_LONG).show();
                } else if (!mSimpleIO.getBoolean("isOpen")){
                    Snackbar.make(mRootLayout, "您已关闭舒适进入功能,请打开后重试", Snackbar.LENGTH_LONG).show();
                } else {
                    // A normal cancel needs network, a connected service and a status other than
                    // DISCONNECTED_STATUS; otherwise the user is told it cannot be done.
                    // mBluetoothService is dereferenced here, so the service must already be
                    // bound.
                    if (!Utils.isNetworkAvailable(this) || !mBluetoothService.isConnected() || mSimpleIO.getInt("status") == ConstantContainer.DISCONNECTED_STATUS) {
                        try {
                            mDialogManager.showAlertDialog(R.string.cannot_cancel_title, R.string.cannot_cancel_text, R.string.see);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This Timer fires 15 s later even if the cancel succeeds, then ends its
                        // thread. It acts only while the progress dialog is still showing.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressDialog.cancel();
                                            Toast.makeText(BluetoothActivity.this, "取消配对失败,请重试", Toast.LENGTH_LONG).show();
                                            isCancelTimedOut = true;
                                            mPresenter.callbackToServer("1");
                                        }
                                    });
                                }
                            }
                        }, 15000);

                        // The timer starts before the confirm dialog, so the user's time on that
                        // dialog counts toward the 15 s. If the user declines, no progress dialog
                        // appears and the timer does nothing.
                        cancelBond();
                    }
                }
                break;
        }
    }

    /**
     * Code "3" is sent only after the user confirms; the server reply arrives as callbackSuccess
     * or callbackFailed. The log write runs on a new thread, off the UI thread.
     */
    private void cancelBond() {
        mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
            @Override
            public void onConfirm() {
                isForceCancel = false; // a normal cancel
                showProgressDialog();
                mPresenter.callbackToServer("3");
                Log.d("BluetoothActivity", "取消配对,开始向服务器发送3");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mOkIo.writeLog("取消配对,开始向服务器发送3");
                    }
                }).start();
            }

            @Override
            public void onCancel() {
            }
        }, R.string.cancel_bond_title, R.string.cancel_bond, R.string.cancel, R.string.confirm);
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Builds a new adapter for each result with the returned list. List taps are wired again
     * because the listener belongs to the new adapter.
     */
    @Override
    public void findDeviceSuccess(List<com.belbeto.entity.BluetoothDevice> devices) {
        mDevices = devices;
        Log.d("BluetoothActivity", "mDevices.size():" + mDevices.size());

        // Initialize adapter
        mListAdapter = new BluetoothListAdapter(mDevices, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mListAdapter);

        bindListEvent();
    }

    /**
     * Clears the stored name, key and address so init and the BOND_NONE check treat the device as
     * unpaired. It then stops the service if bound, animates back to the find view and sets status
     * to NOT_BOND.
     */
    @Override
    public void cancelBondSuccess() {
        hideProgressDialog();
        mSimpleIO.remove("deviceName");
        mSimpleIO.remove("blueKey");
        mSimpleIO.remove("deviceAddress");
        // closeService runs only when the service reference is set; closeService itself also
        // checks that the service is running.
        if (mBluetoothService != null) {
            mBluetoothService.stopForeground();
            closeService();
        }
        hideConnectedLayout();
        endFind();
        showFindLayout();
        mSimpleIO.setInt("status", ConstantContainer.NOT_BOND);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mOkIo.writeLog("取消配对成功");
            }
        }).start();
    }

    /**
     * Posted to the UI thread so presenter and timer threads can call it. The new dialog replaces
     * mProgressDialog, which the 15 s timeouts test to see whether an operation is still pending.
     */
    @Override
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mProgressDialog = mDialogManager.showCircleProgressDialog("请稍等");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clearing the field tells a timeout that fires later that nothing is pending.
     */
    @Override
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * The server key is accepted only when its character at index 8 is '3'; a key with any other
     * character there goes to bondFailed. A key shorter than nine characters throws
     * StringIndexOutOfBoundsException at the first log line.
     */
    @Override
    public void getBlueKeySuccess(String blueKey) {
        Log.d("BluetoothActivity", "blueKey.charAt(8):" + blueKey.charAt(8));
        Log.d("BluetoothActivity", "blueKey.charAt(8) == '3':" + (blueKey.charAt(8)=='3'));
        if (blueKey.charAt(8)=='3') {
            mBlueKey = blueKey;
            bondDevice();
        } else {
            bondFailed();
        }
    }

    /**
     * For an unbonded device, createBond is retried on a background thread until a call returns
     * true. From API 19 the public method is used, below it the same method by reflection. An
     * already bonded device is connected at once.
     */
    private void bondDevice() {
        if (mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (mDevice.createBond()) {
                                break;
                            }
                        } else {
                            try {
                                if (createBond(mDevice)) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } else {
            if (mBlueKey != null) {
                mBluetoothService.connect(mDeviceAddress, mBlueKey);
            }
        }
    }

    /**
     * Undoes the start of a pairing: unbinds and stops the service, drops the timeout and the row
     * spinner, then shows why it failed.
     */
    @Override
    public void getBlueKeyFailed() {
        closeService();
        mHandler.removeCallbacks(mBondTimeoutRunnable);
        hideProgress();
        mDialogManager.showAlertDialog(R.string.bond_failed_title, R.string.get_bluekey_failed, R.string.see);
    }

    /**
     * The server accepted code "3". A normal cancel writes REMOVE_CODE with REMOVE_BOND to the
     * device, and the write-success broadcast then removes the bond. A forced cancel disconnects
     * the service and removes the bond on a background thread, or finishes at once when not
     * bonded.
     */
    @Override
    public void callbackSuccess() {
        if (!isCancelTimedOut) {
            if (!isForceCancel) {
                mBluetoothService.writeCharacteristic(ConstantContainer.REMOVE_CODE, ConstantContainer.REMOVE_BOND, 500L);
                Log.d("BluetoothActivity", "取消配对,写入BBDL=1");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mOkIo.writeLog("取消配对,写入BBDL=1");
                    }
                }).start();
            } else {
                if (mBluetoothService != null) {
                    mBluetoothService.disconnect(ConstantContainer.REMOVE_BOND);
                    mBluetoothService.setConnected(false);
                }

                if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                removeBond(mDevice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    cancelBondSuccess();
                }
            }
        } else {
            // The reply came after the 15 s timeout: the flag is reset and the cancel is not
            // carried out.
            isCancelTimedOut = false;
        }
    }

    /**
     * Closes the pending dialog, so the timeouts find nothing to act on, and shows a retry toast.
     */
    @Override
    public void callbackFailed() {
        hideProgressDialog();
        mOkIo.writeLog("取消配对前,回调服务器失败");
        cancelBondFailed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Both receivers are active only between onResume and onPause; broadcasts sent while the
        // activity is paused are not received here.
        registerReceiver(mBondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        mBroadcastManager.registerReceiver(mGattUpdateReceiver, intentFilters());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        unregisterReceiver(mBondStateReceiver);
        mBroadcastManager.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Actions the GATT receiver listens for on the local broadcast manager.
     */
    private IntentFilter intentFilters() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothService.ACTION_GATT_WRITE_SUCCESS);
        intentFilter.addAction(BluetoothService.ACTION_VERIFY_FAILED);
        return intentFilter;
    }

    /**
     * A tap starts a pairing only when no row spinner is active. The tapped device becomes mDevice
     * before the dialog, so even a declined dialog changes it.
     */
    private void bindListEvent() {
        mListAdapter.setOnClickListener(new BluetoothListAdapter.onClickListener() {
            @Override
            public void onClick(final int position, View view, final ProgressBar progressBar) {
                if (mProgressBar == null) {
                    BluetoothDevice device = mDevices.get(position).getDevice();
                    Toast.makeText(BluetoothActivity.this, device.getAddress(), Toast.LENGTH_SHORT).show();
                    mDevice = device;
                    mDeviceAddress = device.getAddress();

                    if (Utils.isNetworkAvailable(BluetoothActivity.this)) {
                        mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
                            @Override
                            public void onConfirm() {
                                isForceCancel = false; // a pairing of its own
                                openService();
                                // Fails the pairing if the status is not CONNECTED_STATUS once
                                // BOND_TIMEOUT has elapsed.
                                mBondTimeoutRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mSimpleIO.getInt("status") != ConstantContainer.CONNECTED_STATUS) {
                                            hideProgress();
                                            bondFailed();
                                        }
                                    }
                                };
                                mHandler.postDelayed(mBondTimeoutRunnable, ConstantContainer.BOND_TIMEOUT);
                                // Must be set before showProgress, which dereferences it.
                                mProgressBar = progressBar;
                                showProgress();
                                // The pairing continues in getBlueKeySuccess or getBlueKeyFailed.
                                mPresenter.getBlueKey();
                            }

                            @Override
                            public void onCancel() {
                                mProgressBar = null;
                            }
                        }, "提示", "是否与设备" + mDevice.getName() + "配对", "取消", "配对");
                    } else {
                        mDialogManager.showAlertDialog(R.string.bond_failed_title, R.string.bond_not_net, R.string.see);
                    }
                }
            }
        });
    }

    /**
     * Shows the scan-failed alert at most once per activity instance; later failures are silent.
     */
    @Override
    public void findDeviceFailed() {
        if (isFirstFind) {
            try {
                mAlertDialog = mDialogManager.showAlertDialog(R.string.find_error_title, R.string.find_error, R.string.see);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFirstFind = false;
        }
    }

    /**
     * Disables the find button and shows the spinner while the presenter scans; endFind restores
     * both.
     */
    @Override
    public void beginFind() {
        mFindBtn.setText(R.string.finding);
        mFindBtn.setTextColor(getResources().getColor(R.color.hintAndLine));
        mFindBtn.setEnabled(false);
        mSearchProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void endFind() {
        mFindBtn.setText(R.string.find_device);
        mFindBtn.setTextColor(getResources().getColor(R.color.colorAccent));
        mFindBtn.setEnabled(true);
        mSearchProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs mProgressBar set, as bindListEvent does before calling it.
     */
    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Can be called more than once: the field is cleared only while the spinner is visible, which
     * also lets list taps start a pairing again.
     */
    @Override
    public void hideProgress() {
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar = null;
        }
    }

    @Override
    public String getToken() {
        return mSimpleIO.getString("token");
    }

    /**
     * Dismisses both dialogs and unbinds only while the service runs. The try catches the
     * exception unbindService throws when this activity never bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (Utils.isServiceWork(this, ConstantContainer.BLE_SERVICE_NAME)) {
            try {
                unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fades the find layout to full alpha from its current value over 500 ms while shrinking it
     * from 1.5x to normal size.
     */
    private void showFindLayout() {
        mFindDeviceLayout.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFindDeviceLayout, "alpha", 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFindDeviceLayout, "scaleX", 1.5f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFindDeviceLayout, "scaleY", 1.5f, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    /**
     * Shrinks and fades the connected layout to nothing, then sets it INVISIBLE at the end so it
     * no longer takes touches.
     */
    private void hideConnectedLayout() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mConnectedLayout, "alpha", 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mConnectedLayout, "scaleX", 1, 0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mConnectedLayout, "scaleY", 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mConnectedLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Called from the GATT receiver. It saves the device name, returns BOND_SUCCESS as the result
     * code to the caller and finishes on the UI thread.
     */
    public void bondSuccess() {
        mSimpleIO.setString("deviceName", mDevice.getName());
        mHandler.removeCallbacks(mBondTimeoutRunnable); // else a later drop would undo the pairing
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                setResult(ConstantContainer.BOND_SUCCESS);
                BluetoothActivity.this.finish();
            }
        });
    }

    /**
     * Grows and fades the connected layout to full size over 300 ms after a 400 ms delay, starting
     * from its current alpha and scale.
     */
    private void showConnectedLayout() {
        mConnectedLayout.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mConnectedLayout, "alpha", 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mConnectedLayout, "scaleX", 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mConnectedLayout, "scaleY", 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(300);
        set.setStartDelay(400);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    /**
     * Fills in the connected name and title, then fades the find layout out over 1000 ms while it
     * grows to 1.5x with overshoot, and hides it at the end.
     */
    private void hideFindLayout() {
        mConnectedNameText.setText(mDevice.getName());
        mBluetoothTitle.setText(R.string.connectedDevice);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFindDeviceLayout, "alpha", 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFindDeviceLayout, "scaleX", 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFindDeviceLayout, "scaleY", 1.5f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(1000);
        set.setInterpolator(new OvershootInterpolator());
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFindDeviceLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Failure path shared by the timeout and a rejected key. It sets isVerifyFailed so the
     * BOND_NONE broadcast that follows does not repeat this, and stops the service. If the device
     * is bonded, removeBond is retried on a background thread until it returns true. The dialog
     * goes through runOnUiThread because callers may run off the UI thread.
     */
    @Override
    public void bondFailed() {
        isVerifyFailed = true;
        Log.d("BluetoothActivity", "配对失败");
        closeService();
        mHandler.removeCallbacks(mBondTimeoutRunnable);

        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!removeBond(mDevice)) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                try {
                    if (mAlertDialog == null || !mAlertDialog.isShowing()) {
                        mAlertDialog = mDialogManager.showAlertDialog(R.string.bond_failed_title, R.string.bond_failed, R.string.see);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reached after callbackFailed has closed the progress dialog; it logs the failure and shows a
     * retry toast.
     */
    @Override
    public void cancelBondFailed() {
        mOkIo.writeLog("取消配对失败");
        Toast.makeText(BluetoothActivity.this, "当前网络状态不佳,请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls createBond by reflection and unboxes its Boolean result; bondDevice uses this below
     * API 19.
     */
    private boolean createBond(BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btDevice.getClass().getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * removeBond is not in the public BluetoothDevice API, so it is called the same way; a missing
     * method throws NoSuchMethodException.
     */
    private boolean removeBond(BluetoothDevice btDevice) throws Exception {
        Method removeBondMethod = btDevice.getClass().getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }

    /**
     * The service is started before binding when it is not already running, so it keeps running
     * after unbind until stopService, which is why closeService calls both. Binding completes
     * later in mServiceConnection.
     */
    private void openService() {
        Intent serviceIntent = new Intent(BluetoothActivity.this, BluetoothService.class);
        // 检测服务是否运行，如果运行则绑定Service，否则先开启服务再绑定
        if (!Utils.isServiceWork(BluetoothActivity.this, ConstantContainer.BLE_SERVICE_NAME)) {
            Log.d("BluetoothActivity", "service 未运行");
            startService(serviceIntent);
            bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        } else {
            bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Sends ACTION_SERVICE_UNBIND to the service before unbinding and stopping it. The try catches
     * an unbind when this activity never bound.
     */
    private void closeService() {
        if (Utils.isServiceWork(this, ConstantContainer.BLE_SERVICE_NAME)) {
            try {
                mBroadcastManager.sendBroadcast(new Intent(BluetoothService.ACTION_SERVICE_UNBIND));
                unbindService(mServiceConnection);
                Intent serviceIntent = new Intent(BluetoothActivity.this, BluetoothService.class);
                stopService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
