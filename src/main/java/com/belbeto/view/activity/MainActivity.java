/*
 * Runs the main screen of a Bluetooth car-lock app: it shows the vehicle's state, sends lock and
 * unlock commands through BluetoothService, and hosts the drawer, license, logout and app-update
 * flows. onCreate binds the views, starts a background log-file check, registers a local broadcast
 * receiver, creates both presenters and binds or starts the service. The stored flags "isOpen" and
 * "status" in mSimpleIO are the state everything shares: presenter callbacks and service
 * broadcasts rewrite "status", then call one of the *Ui methods, and each of those starts from
 * resetUI. mBluetoothService is filled in by mServiceConnection when the bind completes, and lock
 * and unlock wait for it on a worker thread.
 */
package com.belbeto.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.belbeto.presenter.MainPresenter;
import com.belbeto.presenter.UpdatePresenter;
import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.QuickOkIo;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.IMainView;
import com.belbeto.view.api.IUpdateView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

/**
 * Acts as the view for both presenters: MainPresenter reports license, loss-report and logout
 * results through IMainView, and UpdatePresenter reports version checks and downloads through
 * IUpdateView.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        Toolbar.OnMenuItemClickListener, IMainView,IUpdateView {

    @Bind(R.id.TitleText)
    TextView mTitleText;
    @Bind(R.id.Toolbar)
    Toolbar mToolbar;
    @Bind(R.id.StatusImg)
    ImageView mStatusImg;
    @Bind(R.id.user_status_hint)
    TextView mUserStatusHint;
    @Bind(R.id.ConnectedLayout)
    FrameLayout mConnectedLayout;
    @Bind(R.id.DisconnectLayout)
    FrameLayout mDisconnectLayout;
    @Bind(R.id.BondBtn)
    TextView mBondBtn;
    @Bind(R.id.BondGoLayout)
    LinearLayout mBondGoLayout;
    @Bind(R.id.StatusLayout)
    FrameLayout mStatusLayout;
    @Bind(R.id.LockBtn)
    ImageButton mLockBtn;
    @Bind(R.id.UnlockBtn)
    ImageButton mUnlockBtn;
    @Bind(R.id.ContentLayout)
    LinearLayout mContentLayout;
    @Bind(R.id.ExitLoginBtn)
    LinearLayout mExitLoginBtn;
    @Bind(R.id.Navigation)
    NavigationView mNavigation;
    @Bind(R.id.Drawer)
    DrawerLayout mDrawer;
    @Bind(R.id.SwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.ExitLoginText)
    TextView mExitLoginText;
    @Bind(R.id.ToggleLayout)
    CardView mToggleLayout;
    @Bind(R.id.AppBar)
    AppBarLayout mAppBar;

    private MainPresenter mPresenter;
    private UpdatePresenter mUpdatePresenter;
    private QuickSimpleIO mSimpleIO;
    private QuickOkIo mOkIo;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Stays null until onServiceConnected runs, and is cleared again in onServiceDisconnected and
     * closeService.
     */
    private BluetoothService mBluetoothService;
    private DialogManager mDialogManager;
    /**
     * One reference shared by the lock, unlock, logout, transfer-mode and download dialogs; each
     * new dialog replaces it, so timeouts check isShowing before they dismiss anything.
     */
    private ProgressDialog mProgressDialog;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Set when the user cancels the download progress dialog and reset in downloadSuccess, so a
     * cancel suppresses the install of that one download only.
     */
    private boolean isCancelDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initView and the *Ui methods, which touch the bound fields.
        ButterKnife.bind(this);
        // Assigned before initLog and init, because the log thread and openService both read it.
        mSimpleIO = QuickSimpleIO.getInstance();
        initLog();//记录Log
        // init has to precede initView, since initView calls mPresenter and mUpdatePresenter,
        // which init creates.
        init();
        initView();
    }


    private void initLog() {
        mOkIo = QuickOkIo.getInstance();
        // File work runs off the main thread; the thread touches only the log file and mSimpleIO,
        // not views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "belbeto");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The log file sits in an app folder under external storage; a newly created file
                // starts with the device details from writePhoneInfo.
                File file = new File(dir.getAbsoluteFile() + File.separator + "belbeto_log.txt");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                        mSimpleIO.setBoolean("isDelLog",true);
                        writePhoneInfo();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clears the log once per Sunday: Saturday's run sets "isDelLog" false; the
                    // first Sunday run deletes and recreates the file and sets it true; later
                    // Sunday runs skip; Monday sets it false again.
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        if (!mSimpleIO.getBoolean("isDelLog")) {
                            if (file.delete()) {
                                try {
                                    file.createNewFile();
                                    mSimpleIO.setBoolean("isDelLog",true);
                                    writePhoneInfo();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        mSimpleIO.setBoolean("isDelLog",false);
                    }
                }
            }
        }).start();
    }

    /**
     * Called only from the log thread, right after the log file is created, so each fresh log
     * begins with brand and model, API level and network state.
     */
    private void writePhoneInfo(){
        mOkIo.writeLog("机型:" + Build.BRAND + " " + Build.MODEL);
        mOkIo.writeLog("api版本:" + Build.VERSION.SDK_INT);
        mOkIo.writeLog("网络连接:" + Utils.isNetworkAvailable(this));
    }

    //获得运行时权限
    private void getPermission() {
        // RxPermissions emits a single boolean that is true only when both location permissions
        // are granted; denial ends the process. Since onResume calls this, the check repeats on
        // every return to the screen.
        RxPermissions.getInstance(this).request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            checkBluetooth();//检查蓝牙是否开启
                        } else {
                            System.exit(0);
                        }
                    }
                });
    }

    //广播监听蓝牙连接状态
    private IntentFilter intentFilters() {
        // Used with LocalBroadcastManager only, so just broadcasts sent in-process through that
        // manager reach mReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.ACTION_GATT_WRITE_SUCCESS);
        intentFilter.addAction(BluetoothService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothService.ACTION_SERVICE_REBOOT);
        intentFilter.addAction(BluetoothService.ACTION_SERVICE_UNBIND);
        intentFilter.addAction(BluetoothService.ACTION_REPORT_THE_LOSS);
        intentFilter.addAction(BluetoothService.ACTION_SERVICE_BOOT);//service 启动广播
        return intentFilter;
    }

    //检查蓝牙是否开启
    private void checkBluetooth() {
        // Relies on mBluetoothAdapter from init; confirming turns Bluetooth on directly with
        // enable(), and cancelling leaves it off without asking again until the next onResume.
        if (!mBluetoothAdapter.isEnabled()) {
            mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
                @Override
                public void onConfirm() {
                    mBluetoothAdapter.enable();//启动蓝牙
                }

                @Override
                public void onCancel() {

                }
            }, R.string.open_bluetooth_hint, R.string.wait, R.string.open);
        }
    }

    private void init() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy, so service broadcasts are heard for the
        // whole activity lifetime, including while it is paused.
        mBroadcastManager.registerReceiver(mReceiver, intentFilters());

        mPresenter = new MainPresenter(this);
        mUpdatePresenter = new UpdatePresenter(this);

        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mDialogManager = new DialogManager(this);

        // Stays true while this activity exists and is set false in onDestroy.
        mSimpleIO.setBoolean("isBindService", true);//服务绑定标记
        // Binds, and if needed starts, the service at creation when the stored state allows it;
        // see openService for the conditions.
        openService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached from onStart on each start, after onCreate has bound the views.
        bindEvents();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns; it also asks for permissions again and redraws the
        // panel from the stored state.
        beginAnimation();
        getPermission();
        checkUi();
        MobclickAgent.onResume(MainActivity.this);
        // Unchecks the drawer item picked before leaving, since onNavigationItemSelected returns
        // true and leaves it marked.
        clearMenuState();
    }

    private void checkUi(){
        // When the system is on, the worker thread only posts back to the UI thread, so updateUi
        // runs on a later main-loop pass, after onResume returns.
        if (mSimpleIO.getBoolean("isOpen")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUi(mSimpleIO.getInt("status"));
                        }
                    });
                }
            }).start();
        } else {
            closeUi();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(MainActivity.this);
    }

    private void clearMenuState() {
        Menu menu = mNavigation.getMenu();
        int size = menu.size();
        // Unchecks every item in the drawer menu, whichever one was chosen last.
        for (int i = 0; i < size; i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.isChecked()) {
                menuItem.setChecked(false);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        mSimpleIO.setBoolean("isBindService", false);
        mBroadcastManager.unregisterReceiver(mReceiver);
        // Unbinding is attempted only when a connection was made; the catch absorbs the exception
        // unbindService throws for a connection that is not bound.
        if (mBluetoothService != null) {
            try {
                unbindService(mServiceConnection);
                // When the system is on, a device state other than NOT_BOND is stored and the user
                // is logged in, the service is started, so it keeps running after this activity
                // unbinds and is gone.
                if (mSimpleIO.getBoolean("isOpen") && mSimpleIO.getInt("status") != ConstantContainer.NOT_BOND &&
                        mSimpleIO.getBoolean("isLogin")) {
                    Intent intent = new Intent(MainActivity.this, BluetoothService.class);
                    startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindEvents() {
        mToolbar.setOnMenuItemClickListener(this);
        mNavigation.setNavigationItemSelectedListener(this);
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The phone number is filled in the first time the drawer opens, after its header
                // view exists, and is left alone once the text is set.
                TextView phoneNumberText = (TextView) findViewById(R.id.PhoneNumberText);
                if (phoneNumberText.getText().toString().equals("")) {
                    phoneNumberText.setText(mSimpleIO.getString("phoneNumber"));
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A 15000 ms fallback stops the spinner when no presenter callback has hidden it,
                // for example when no network is up and getLicense is never called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            hideRefresh();
                        }
                    }
                }, 15000);
                // With the system on, the pull is answered through getLicense, whose callbacks end
                // in hideRefresh; with the system off, the spinner stops at once and the off state
                // is redrawn.
                if (mSimpleIO.getBoolean("isOpen")) {
                    if (Utils.isNetworkAvailable(MainActivity.this)) {
                        mPresenter.getLicense();
                    }
                } else {
                    hideRefresh();//关闭刷新动画
                    closeUi();
                }
            }
        });
    }


    private void initView() {
        bindMenu();
        //实例化ActionBarDrawerToggle，并传入各项参数
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);//为mDrawerLayout设置ActionBarDrawerToggle
        toggle.syncState();
        ViewGroup.LayoutParams params = mNavigation.getLayoutParams();
        // The drawer takes two thirds of the screen: for screenWidth 1080 the width is 1080 - 360
        // = 720 pixels.
        params.width = screenWidth - screenWidth / 3;
        mNavigation.setLayoutParams(params);
        //设置进度条圆圈的颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.google_blue,
                R.color.google_red,
                R.color.google_yellow,
                R.color.google_green);

        // Fills the title from the stored license or asks the server for it, then looks for a
        // newer app version.
        initLicense();//初始化车牌信息
        mUpdatePresenter.checkUpdate();//检测是否有版本升级
    }

    private void beginAnimation() {
        // Each animator gives only an end value, so it starts from the view's current alpha,
        // translation or scale; once the views sit at those end values, later runs from onResume
        // change nothing visible.
        ObjectAnimator toolbarAlphaAnim = ObjectAnimator.ofFloat(mAppBar, "alpha", 1.0f);
        ObjectAnimator statusAlphaAnim = ObjectAnimator.ofFloat(mStatusLayout, "alpha", 1.0f);
        ObjectAnimator toggleLayoutAlphaAnim = ObjectAnimator.ofFloat(mToggleLayout, "alpha", 1.0f);

        ObjectAnimator toolbarTranslationAnim = ObjectAnimator.ofFloat(mAppBar, "translationY", 0f);
        ObjectAnimator toggleLayoutTranslationAnim = ObjectAnimator.ofFloat(mToggleLayout, "translationY", 0f);

        ObjectAnimator statusScaleXAnim = ObjectAnimator.ofFloat(mStatusLayout, "scaleX", 1.0f);
        ObjectAnimator statusScaleYAnim = ObjectAnimator.ofFloat(mStatusLayout, "scaleY", 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(500);
        animatorSet.setDuration(1000);
        // Waits 500 ms, then animates for 1000 ms; the overshoot interpolator carries the values
        // slightly past their targets before settling, which gives the status panel a small
        // bounce.
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(toolbarAlphaAnim, statusAlphaAnim, toggleLayoutAlphaAnim,
                toggleLayoutTranslationAnim, toolbarTranslationAnim, statusScaleXAnim, statusScaleYAnim);
        animatorSet.start();
    }

    /**
     * Online with no stored license, the license is fetched and getLicenseSuccess sets the title;
     * online with one, it is shown without a request; offline, the stored license or the not-bound
     * text is shown.
     */
    private void initLicense() {
        String license = mSimpleIO.getString("license");
        if (Utils.isNetworkAvailable(this)) {
            if (license == null || "".equals(license)) {
                mPresenter.getLicense();//获得车牌号
            } else {
                mTitleText.setText(mSimpleIO.getString("license"));
            }
        } else {
            if (license != null && !"".equals(license)) {
                mTitleText.setText(mSimpleIO.getString("license"));
            } else {
                mTitleText.setText("未绑定车辆");
            }
        }
    }

    private void bindMenu() {
        mToolbar.inflateMenu(R.menu.toolbar_menu);
    }

    /**
     * Reached through the ButterKnife binder's debounced listeners on these four ids.
     */
    @OnClick({R.id.BondBtn, R.id.LockBtn, R.id.UnlockBtn, R.id.ExitLoginBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BondBtn:
                Intent intent = new Intent(this, BluetoothActivity.class);
                // Uses the same request code as the drawer's Bluetooth entry, so onActivityResult
                // handles both paths with one check.
                startActivityForResult(intent, ConstantContainer.BOND_DEVICE);
                break;
            case R.id.LockBtn:
                lock();
                break;
            case R.id.UnlockBtn:
                unlock();
                break;
            case R.id.ExitLoginBtn:
                if (Utils.isNetworkAvailable(this)) {
                    // A 10500 ms timeout closes a logout progress dialog that is still open and
                    // shows a network-trouble toast; a reply that arrives in time goes to
                    // logoutSuccess or logoutFailed instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                hideDialogProgress();
                                Toast.makeText(MainActivity.this, "当前网络状态不佳,请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 10500);
                    mPresenter.logout();
                } else {
                    Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //解锁车辆
    private void unlock() {
        // The dialog opened here is the one mReceiver closes on UNLOCK_DONE, which shows the
        // success toast.
        mProgressDialog = mDialogManager.showCircleProgressDialog("正在解锁");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The write waits on a worker thread until mServiceConnection has set the service,
                // so a tap just after launch is not lost.
                while (mBluetoothService == null) {
                }
                // UNLOCK_DONE is the state that mReceiver later matches in the write-success
                // broadcast.
                mBluetoothService.writeCharacteristic(ConstantContainer.UNLOCK_CODE, ConstantContainer.UNLOCK_DONE, 500);
            }
        }).start();
        // If no UNLOCK_DONE broadcast has closed the dialog within 10000 ms, the timer reports
        // failure; it runs on a Timer thread, so it hops to the UI thread to touch the dialog.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "解锁失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 10000);
    }

    //锁车
    private void lock() {
        // Mirrors unlock: the dialog is closed by mReceiver on LOCK_DONE, or by the 10000 ms timer
        // below with a failure toast.
        mProgressDialog = mDialogManager.showCircleProgressDialog("正在锁车");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mBluetoothService == null) {
                }
                // LOCK_DONE is the state that mReceiver later matches in the write-success
                // broadcast.
                mBluetoothService.writeCharacteristic(ConstantContainer.LOCK_CODE, ConstantContainer.LOCK_DONE, 500);
            }
        }).start();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "锁车失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 10000);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before the next screen opens, so it is already shut when the user
        // returns.
        mDrawer.closeDrawer(Gravity.START);
        switch (item.getItemId()) {
            case R.id.bluetooths:
                Intent intent = new Intent(this, BluetoothActivity.class);
                startActivityForResult(intent, ConstantContainer.BOND_DEVICE);
                break;
            case R.id.vehicleInfo:
                startActivity(new Intent(this, VehicleInfoActivity.class));
                break;
            case R.id.alertPassword:
                startActivity(new Intent(this, AlterPasswordActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
        // Returning true marks the item checked; clearMenuState clears that mark on the next
        // onResume.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the toggle item has an action; any other toolbar item is consumed and ignored.
        switch (item.getItemId()) {
            case R.id.toggle:
                toggleFunc();
                break;
        }
        return true;
    }

    //开启/关闭系统
    private void toggleFunc() {
        // Switching off needs confirmation, switching on does not; in both directions the UI and
        // service change only when storing "isOpen" reports success.
        if (mSimpleIO.getBoolean("isOpen")) {
            mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
                @Override
                public void onConfirm() {
                    if (mSimpleIO.setBoolean("isOpen", false)) {
                        closeService();
                        closeUi();
                    }
                }

                @Override
                public void onCancel() {
                }
            }, R.string.close_hint, R.string.cancel, R.string.confirm);
        } else {
            // The flag is written before openService, because openService reads "isOpen" and does
            // nothing while it is false.
            if (mSimpleIO.setBoolean("isOpen", true)) {
                openUi();
                openService();
            }
        }
    }

    //绑定启动service
    private void openService() {
        int status = mSimpleIO.getInt("status");
        // The service runs only if the system is on, Bluetooth is enabled and the status is none
        // of not-recorded, reported-lost or not-bound; otherwise nothing is started or bound.
        if (mSimpleIO.getBoolean("isOpen") && status != ConstantContainer.NOT_RECORD_VEHICLE_STATUS && status != ConstantContainer.REPORT_THE_LOSS_STATUS && status != ConstantContainer.NOT_BOND
                && mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(this, BluetoothService.class);
            // A service that is already running is only bound; otherwise it is started first, so
            // it stays alive after this activity unbinds.
            if (Utils.isServiceWork(this, ConstantContainer.BLE_SERVICE_NAME)) {
                bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
                Log.d("MainActivity", "service 已在运行");
            } else {
                Log.d("MainActivity", "service 未运行");
                startService(intent);
                bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    //解绑service
    private void closeService() {
        try {
            if (Utils.isServiceWork(this, ConstantContainer.BLE_SERVICE_NAME)) {
                Intent intent = new Intent(this, BluetoothService.class);
                // unbindService is guarded because it throws when the connection was never bound.
                // mBluetoothService is non-null only between onServiceConnected and
                // onServiceDisconnected or this unbind.
                if (mBluetoothService != null) {
                    unbindService(mServiceConnection);
                    mBluetoothService = null;
                }
                // Stops the service after the unbind, since a started service keeps running until
                // stopService even with no bound clients.
                stopService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the bonding screen opens the service; a cancelled bond
        // changes nothing here.
        if (requestCode == ConstantContainer.BOND_DEVICE) {
            if (resultCode == ConstantContainer.BOND_SUCCESS) {
                openService();//绑定启动service
            }
        }
    }

    @Override
    public void showDialogProgress() {
        // Replaces the shared dialog reference, so hideDialogProgress and the logout timeout act
        // on this dialog.
        mProgressDialog = mDialogManager.showCircleProgressDialog("请稍后");
    }

    @Override
    public void hideDialogProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void logoutSuccess() {
        // The service is closed before the keys are removed; "deviceAddress" is kept, so after a
        // new login updateUi treats DISCONNECTED_STATUS as the disconnected view.
        mSimpleIO.setBoolean("isLogin", false);
        closeService();
        mSimpleIO.remove("token");
        mSimpleIO.remove("blueKey");
        mSimpleIO.remove("license");
        mSimpleIO.remove("desKey");
        mSimpleIO.remove("vehicleFrameNo");
        mSimpleIO.setInt("status", ConstantContainer.DISCONNECTED_STATUS);
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra tells LoginActivity the user logged out; this activity finishes so Back cannot
        // return to it.
        intent.putExtra("logout", ConstantContainer.LOGOUT);//退出登录标记
        startActivity(intent);
        finish();
    }

    @Override
    public void logoutFailed(int msgResID) {
        Toast.makeText(this, msgResID, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getToken() {
        return mSimpleIO.getString("token");
    }

    @Override
    public void showRefresh() {
        // The null checks cover delayed runnables that run after onDestroy, when
        // ButterKnife.unbind has cleared the field.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefresh() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getLicenseSuccess(String license) {
        Log.d("MainActivity", "获得车牌号" + license);
        // A non-empty license triggers the loss-status query, whose callbacks hide the refresh
        // spinner; a stored not-recorded status is promoted to not-bound now that a vehicle
        // exists.
        if (license != null && !"".equals(license)) {
            mPresenter.getReportTheLossStatus();//获取挂失状态
            mTitleText.setText(license);
            mSimpleIO.setString("license", license);
            if (mSimpleIO.getInt("status") == ConstantContainer.NOT_RECORD_VEHICLE_STATUS) {
                mSimpleIO.setInt("status", ConstantContainer.NOT_BOND);
                notBondUi();
            }
        } else {
            // With no license, the status becomes not-recorded and the service is closed; the
            // spinner is hidden here because no loss query follows.
            mSimpleIO.setInt("status", ConstantContainer.NOT_RECORD_VEHICLE_STATUS);
            mTitleText.setText("未绑定车辆");
            closeService();
            notRecordUi();
            hideRefresh();
        }
    }

    @Override
    public void getLicenseFailed() {
        hideRefresh();
    }

    @Override
    public void notReportTheLoss() {
        // Status 3 is restored from "oldStatus", which isReportTheLoss saved before overwriting
        // "status"; openService skips status 3, so it runs after that.
        if (mSimpleIO.getInt("status") == ConstantContainer.REPORT_THE_LOSS_STATUS) {
            updateUi(mSimpleIO.getInt("oldStatus"));
            mSimpleIO.setInt("status", mSimpleIO.getInt("oldStatus"));
        }
        // Tries to start the service in every case; openService returns at once unless the
        // restored status and the other conditions allow it.
        openService();
        hideRefresh();
    }

    @Override
    public void isReportTheLoss() {
        hideRefresh();
        // The status before the loss report is saved (once, a repeated report keeps it) so
        // notReportTheLoss can restore it once the loss report is cleared.
        if (mSimpleIO.getInt("status") != ConstantContainer.REPORT_THE_LOSS_STATUS) {
            mSimpleIO.setInt("oldStatus", mSimpleIO.getInt("status"));
        }
        mSimpleIO.setInt("status", ConstantContainer.REPORT_THE_LOSS_STATUS);
        // The service is closed because openService refuses the reported-lost status, and stays
        // closed until notReportTheLoss runs.
        closeService();
        reportTheLossUi();//更新UI
    }

    //检测更新
    @Override
    public int getVersionCode() {
        return Utils.getVersionCode(this);
    }

    @Override
    public void checkUpdateSuccess(boolean isHasUpdate, String updateInfo) {
        // Confirming starts the download and shows a progress bar at 0; the bar's cancel button
        // only sets isCancelDownload, so the download carries on and downloadSuccess skips the
        // install.
        if (isHasUpdate) {
            mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
                @Override
                public void onConfirm() {
                    mUpdatePresenter.downloadUpdate();
                    mProgressDialog = mDialogManager.showHorizontalDialog(0,
                            new DialogManager.ConfirmBtnCLickListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {
                                    isCancelDownload = true;
                                }
                            });
                }

                @Override
                public void onCancel() {

                }
            }, "舒适进入新版本升级啦!", updateInfo, "取消", "立刻升级");
        }
    }

    @Override
    public void checkUpdateFailed() {
        Log.d("MainActivity", "检查更新失败");
    }

    @Override
    public void downloading(final int progress) {
        // Download callbacks are not assumed to arrive on the main thread, so the progress update
        // is posted there before it touches the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void downloadSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a 500 ms delay the dialog closes, then the APK is opened unless the user
                // cancelled; the flag is reset either way for the next download.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (!isCancelDownload) {
                            Toast.makeText(MainActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                            Utils.openApk(MainActivity.this, QuickOkIo.APK_FILE);
                        }
                        isCancelDownload = false;
                    }
                }, 500);
            }
        });
    }

    @Override
    public void downloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any open progress dialog before showing the failure toast.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to LocalBinder only works for an in-process bind of BluetoothService; once
            // connected, it connects straight to the stored device address, if there is one.
            mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
            if (mSimpleIO.getString("deviceAddress") != null) {
                mBluetoothService.connect(mSimpleIO.getString("deviceAddress"));//连接已绑定车辆
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called by the system when the service process goes away, not on a normal unbind;
            // closeService clears the field for that case.
            mBluetoothService = null;
        }
    };

    /**
     * 服务绑定后,根据状态码来更新UI
     */
    public void updateUi(int status) {
        Log.d("MainActivity", "status:" + status);
        // Example: CONNECTED_STATUS without a stored "deviceAddress" shows the not-bound panel
        // instead; a status matching no case leaves the screen as it is.
        switch (status) {
            case ConstantContainer.NOT_BOND://未绑定
                notBondUi();
                break;
            case ConstantContainer.CONNECTED_STATUS://已绑定
                if (mSimpleIO.getString("deviceAddress") != null) {
                    connectedUi();
                } else {
                    notBondUi();
                }
                break;
            case ConstantContainer.NOT_RECORD_VEHICLE_STATUS://未录入
                notRecordUi();
                break;
            case ConstantContainer.REPORT_THE_LOSS_STATUS://已挂失
                reportTheLossUi();
                break;
            case ConstantContainer.DISCONNECTED_STATUS://绑定后 退出账号,重登时
                if (mSimpleIO.getString("deviceAddress") != null) {
                    disconnectedUi();
                } else {
                    notBondUi();
                }
                break;
        }
    }

    /**
     * Shows the not-recorded state: disabled status image and a dark hint, on top of resetUI's
     * baseline.
     */
    private void notRecordUi() {
        resetUI();
        mStatusImg.setBackgroundResource(R.mipmap.pic_main_status_d);
        mUserStatusHint.setVisibility(View.VISIBLE);
        mUserStatusHint.setText(R.string.not_bind_vehicle);
        mUserStatusHint.setTextColor(getResources().getColor(R.color.black100));
    }

    //连接已绑定车辆，显示连接已绑定界面
    private void connectedUi() {
        resetUI();
        mConnectedLayout.setVisibility(View.VISIBLE);
        mLockBtn.setClickable(true);
        mLockBtn.setBackgroundResource(R.drawable.toggle_lock_btn_bg);
        mUnlockBtn.setClickable(true);
        mUnlockBtn.setBackgroundResource(R.drawable.toggle_unlock_btn_bg);
        // In transfer mode, the switching dialog shown on SEND_BBMD is replaced by a one-time
        // warning, and the flag is cleared; if no dialog is showing, the flag stays for a later
        // connect.
        if (mSimpleIO.getBoolean("isTransferModel")) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog.cancel();
                mProgressDialog = null;
                mDialogManager.showAlertDialog(R.string.warning, R.string.warning_text, R.string.see);
                mSimpleIO.setBoolean("isTransferModel", false);
            }
        }
    }

    //连接断开,显示未连接界面
    private void disconnectedUi() {
        // Does nothing while the system is off, so a disconnect broadcast does not overwrite the
        // off-state hint from closeUi.
        if (mSimpleIO.getBoolean("isOpen")) {
            resetUI();
            mDisconnectLayout.setVisibility(View.VISIBLE);
        }
    }

    private void notBondUi() {
        Log.d("MainActivity", "未绑定状态");
        resetUI();
        mBondGoLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the reported-lost state with a red hint, on top of resetUI's baseline.
     */
    private void reportTheLossUi() {
        resetUI();
        mUserStatusHint.setVisibility(View.VISIBLE);
        mUserStatusHint.setText(R.string.report_the_loss);
        mUserStatusHint.setTextColor(getResources().getColor(R.color.google_red));
        mStatusImg.setBackgroundResource(R.mipmap.pic_main_status_d);
    }

    private void resetUI() {
        // The baseline every state screen starts from: INVISIBLE keeps each panel's layout space,
        // and both lock buttons are disabled with their inactive images.
        mConnectedLayout.setVisibility(View.INVISIBLE);
        mDisconnectLayout.setVisibility(View.INVISIBLE);
        mBondGoLayout.setVisibility(View.INVISIBLE);
        mUserStatusHint.setVisibility(View.INVISIBLE);
        mStatusImg.setBackgroundResource(R.mipmap.pic_main_status_n);
        mLockBtn.setClickable(false);
        mLockBtn.setBackgroundResource(R.mipmap.btn_main_lock_d);
        mUnlockBtn.setClickable(false);
        mUnlockBtn.setBackgroundResource(R.mipmap.btn_main_unlock_d);
    }

    private void openUi() {
        resetUI();
        // Changes the first item of the toolbar menu, inflated by bindMenu, to show the switch-off
        // action.
        MenuItem menuItem = mToolbar.getMenu().getItem(0);
        menuItem.setIcon(R.mipmap.btn_main_navi_switch_n);
        menuItem.setTitle(R.string.close_func);
        //获取当前的车辆状态
        updateUi(mSimpleIO.getInt("status"));
    }

    private void closeUi() {
        resetUI();
        // Changes the same first toolbar item back to the switch-on action and shows the off hint.
        MenuItem menuItem = mToolbar.getMenu().getItem(0);
        menuItem.setIcon(R.mipmap.btn_main_navi_switch_h);
        menuItem.setTitle(R.string.open_func);
        mUserStatusHint.setVisibility(View.VISIBLE);
        mUserStatusHint.setText(R.string.close_status_hint);
        mUserStatusHint.setTextColor(getResources().getColor(R.color.black100));
        mStatusImg.setBackgroundResource(R.mipmap.pic_main_status_d);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only the six actions from intentFilters, so the action is never
            // null here.
            if (action.equals(BluetoothService.ACTION_GATT_WRITE_SUCCESS)) {
                // A missing "state" extra gives -1; a value matching no case is ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case ConstantContainer.VERIFY_DEFAULT_KEY:
                        connectedUi();
                        break;
                    case ConstantContainer.VERIFY_KEY:
                        connectedUi();
                        break;
                    case ConstantContainer.BOND_SUCCESS:
                        connectedUi();
                        break;
                    case ConstantContainer.LOCK_DONE://锁车
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "锁车成功", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ConstantContainer.UNLOCK_DONE://解锁
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "解锁成功", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ConstantContainer.SEND_BBMD://中转模式
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            // If a dialog is already showing, it is kept and no second one opens;
                            // connectedUi later closes this one when transfer mode ends.
                            return;
                        }
                        mProgressDialog = mDialogManager.showCircleProgressDialog("正在切换车型," +
                                "时间可能较长,请稍后..");
                        break;
                }
            } else if (action.equals(BluetoothService.ACTION_GATT_DISCONNECTED)) {
                disconnectedUi();
            } else if (action.equals(BluetoothService.ACTION_REPORT_THE_LOSS)) {
                reportTheLossUi();
            } else if (action.equals(BluetoothService.ACTION_SERVICE_REBOOT)) {
                Log.d("MainActivity","重启service");
                // Restarting means unbind and stop, then start and bind again, and only if
                // openService's conditions still hold.
                closeService();
                openService();
            } else if (action.equals(BluetoothService.ACTION_SERVICE_UNBIND)) {
                // Only unbinds; the service is not stopped here.
                if (mBluetoothService != null) {
                    try {
                        unbindService(mServiceConnection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if(action.equals(BluetoothService.ACTION_SERVICE_BOOT)){
                Intent serviceIntent = new Intent(MainActivity.this,BluetoothService.class);
                // Binds without starting, for a service that announced it is already running.
                bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
            }
        }
    };
}
