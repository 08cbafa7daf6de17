/*
 * Runs as a sticky foreground Android service that keeps a BLE GATT link to a saved board address,
 * authenticates by writing key strings to one characteristic, and reacts to text notifications
 * from another. onStartCommand initializes the adapter, registers the system and local receivers,
 * and calls reLink; connect opens GATT, and onServicesDiscovered either verifies a key passed to
 * connect or polls the server for one through getBlueKey, getRemoteBlueKey and
 * verifyRemoteBlueKey, falling back to verifyLocalKey. The field mState tags the write in flight,
 * and the GATT callbacks and mReceiver (fed by localBroadcastUpdate) branch on it to chain the
 * next write, persist key and status in QuickSimpleIO and report to the server. Notifications
 * carrying door or mileage data are shown and uploaded. Two scheduled executors with the counters
 * mWriteNum and mGetBlueKeyNum bound the retries, and they are torn down on disconnect, on a
 * verification reply and in onDestroy.
 */
package com.belbeto.presenter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.belbeto.R;
import com.belbeto.biz.api.IBluetoothBiz;
import com.belbeto.biz.impl.BluetoothBiz;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.QuickOkIo;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.activity.MainActivity;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;

/**
 * 蓝牙服务类
 */
public class BluetoothService extends Service {

    private String TAG = "BluetoothService";

    /**
     * Action strings for intents sent through LocalBroadcastManager by localBroadcastUpdate;
     * ACTION_SERVICE_DESTROY is the one sent with the system-wide sendBroadcast, from onDestroy.
     */
    public final static String ACTION_GATT_CONNECTED = "com.belbeto.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.belbeto.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.belbeto.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_WRITE_SUCCESS = "com.belbeto.ACTION_GATT_WRITE_SUCCESS";
    public final static String ACTION_SERVICE_DESTROY = "com.belbeto.ACTION_SERVICE_DESTROY";
    public final static String ACTION_SERVICE_REBOOT = "com.belbeto.ACTION_SERVICE_REBOOT";
    public final static String ACTION_SERVICE_BOOT = "con.belbeto.ACTION_SERVICE_BOOT";
    public final static String ACTION_SERVICE_UNBIND = "com.belbeto.ACTION_SERVICE_UNBIND";
    public final static String ACTION_VERIFY_FAILED = "con.belbeto.ACTION_VERIFY_FAILED";
    public final static String ACTION_REPORT_THE_LOSS = "con.belbeto.ACTION_REPORT_THE_LOSS";

    /**
     * Address the current mBluetoothGatt was opened for; connect compares against it to decide
     * whether the existing GATT object can be reused, and it is saved as "deviceAddress" once the
     * board answers a verification write.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Created by connectGatt and kept across disconnects so connect() on it can reconnect; close()
     * is the place that releases it and sets it to null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Tag of the last writeCharacteristic or disconnect(int) call; onCharacteristicWrite,
     * onCharacteristicChanged and onConnectionStateChange read it to decide what a write success,
     * reply or disconnect means.
     */
    private int mState;

    /**
     * isConnected turns true only when the board replies to a verification write, not when GATT
     * connects; isFirstSendBBMD makes callbackToServer fetch BBMD once per service instance. Both
     * are volatile because executor threads, the inner write thread and GATT callback threads read
     * and write them.
     */
    private volatile boolean isConnected, isFirstSendBBMD = true;
    private Handler mHandler;
    /**
     * Set in onServicesDiscovered from fixed positions of the fifth service: characteristic 1 is
     * written, characteristic 0 delivers the board's replies.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic, mNotifiCharacteristic;
    /**
     * mWriteExecutorService repeats verification writes every 1500 ms; mGetBlueKeyExecutorService
     * polls the server for a key every 3000 ms; both are shut down and nulled by whichever path
     * finishes first.
     */
    private ScheduledExecutorService mWriteExecutorService, mGetBlueKeyExecutorService;
    private IBluetoothBiz mBluetoothBiz;
    private QuickSimpleIO mSimpleIO;
    private QuickOkIo mOkIo;
    /**
     * Counts verification writes the stack accepted; the write loop gives up once it reaches 3.
     */
    private int mWriteNum;
    /**
     * Counts server key requests in the current poll; on the tick after the third, the poll falls
     * back to the stored key.
     */
    private int mGetBlueKeyNum;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    /**
     * Key handed to connect(address, blueKey); onServicesDiscovered verifies it directly when
     * non-null, and verifyRemoteBlueKey clears it.
     */
    private String tempKey;
    /**
     * First eight characters of the key being used; null until verifyRemoteBlueKey runs and reset
     * on every disconnect, and a non-null value is what ends the key poll.
     */
    private String mBlueKey;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Keeps reLink from opening a second connection while one is in progress; connect sets it, and
     * a board reply, ACTION_VERIFY_FAILED, the write loop giving up or a missing stored key clear
     * it.
     */
    private boolean isConnecting;


    /**
     * System broadcasts act as wake-up triggers: unlock, screen off and the once-a-minute
     * TIME_TICK each retry the existing GATT while the device is bound but not yet verified, and
     * Bluetooth turning off tears the service down.
     */
    private BroadcastReceiver ipcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // Calls connect() on the existing GATT object instead of going through reLink, so
                // it does nothing once close() has released the object.
                if (mSimpleIO.getInt("status") != ConstantContainer.NOT_BOND && mBluetoothGatt != null && !isConnected) {
                    Log.d("BluetoothService", "手机解锁了");
                    mBluetoothGatt.connect();
                }

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (mSimpleIO.getInt("status") != ConstantContainer.NOT_BOND && mBluetoothGatt != null && !isConnected) {
                    Log.d("BluetoothService", "屏幕锁屏了");
                    mBluetoothGatt.connect();
                }

            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // TIME_TICK arrives every minute, so a bound but unverified link gets a reconnect
                // attempt about once a minute while the service lives.
                if (mSimpleIO.getInt("status") != ConstantContainer.NOT_BOND && mBluetoothGatt != null && !isConnected) {
                    Log.d("BluetoothService", "时间变化了");
                    mBluetoothGatt.connect();
                }

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields -1, which matches no case and is ignored, as are every
                // state other than STATE_OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        //service解绑,只在已保存蓝牙秘钥时执行
                        if (mSimpleIO.getString("blueKey") != null) {
                            // close() runs before stopSelf so the GATT object is released and the
                            // disconnected status is stored and broadcast first.
                            close();
                            localBroadcastUpdate(ACTION_SERVICE_UNBIND);
                            stopSelf();
                            mOkIo.writeLog("蓝牙关闭,service停止服务");
                        }
                        // Posted whether or not the service stopped; it uses id 0 like
                        // notifyError, so each replaces the other in the shade.
                        notificationBleOff();
                        break;
                }
            }
        }
    };


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

        // A new LocalBinder per bind; clients call getService to reach this instance and call
        // connect, writeCharacteristic or disconnect on it directly.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }

    }


    @Override
    public void onCreate() {
        // Runs once per instance before the first onStartCommand; the broadcast manager and the
        // two storage helpers must exist before any receiver, callback or close() runs.
        super.onCreate();
        //本地局部广播管理器
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Sent before this service has registered its own local receiver, so only other listeners
        // can see it.
        localBroadcastUpdate(ACTION_SERVICE_BOOT);
        mHandler = new Handler();
        mSimpleIO = QuickSimpleIO.getInstance();
        mOkIo = QuickOkIo.getInstance();
        // Makes sure the manifest receiver named by this string is enabled.
        Utils.ensureComponentEnabled(this, "com.belbeto.receiver.BluetoothStateReceiver");
    }

    /**
     * 转换前台优先级
     */
    private void toForeground() {

        // Called on every onStartCommand; the notification is posted and then used for
        // startForeground under the same id, which InnerService later takes over to clear it from
        // the shade.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.logo_message);
        builder.setAutoCancel(false);
        builder.setContentTitle("舒适进入");
        builder.setContentText("舒适进入功能正在运行");
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(ConstantContainer.FOREGROUND_NOTIFI, notification);
        //以前台服务运行
        startForeground(ConstantContainer.FOREGROUND_NOTIFI, notification);
    }


    public void stopForeground() {

        // Passing true also removes the foreground notification; the service keeps running as a
        // started service.
        stopForeground(true);
    }

    /**
     * 本地局部广播意图过滤器
     */
    private IntentFilter localIntentFilter() {

        // Only these two actions reach mReceiver; the other local actions sent by this service are
        // for outside listeners.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_WRITE_SUCCESS);
        intentFilter.addAction(ACTION_VERIFY_FAILED);
        return intentFilter;
    }

    /**
     * 系统全局广播过滤意图器
     */
    private IntentFilter ipcIntentFilter() {

        // TIME_TICK is delivered only to receivers registered at runtime, which is why these
        // actions use registerReceiver rather than a manifest entry.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }


    /**
     * 通知栏通知
     */
    private void notificationBleOff() {

        // Warns that Bluetooth is off; auto-cancel removes it when tapped, and it has no content
        // intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification = builder.setSmallIcon(R.mipmap.icon_leftbar_bluetooth_h)
                .setContentTitle("舒适进入")
                .setSubText("请开启蓝牙")
                .setContentText("蓝牙已关闭,这将影响到舒适进入功能的使用")
                .setAutoCancel(true).build();
        // Set after build so sound and vibration are added to whatever the builder produced.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Null on the first start and again after close() nulled it; in the later case
        // mBluetoothBiz is already set, so the receivers are not registered a second time. The
        // return value of initialize() is not checked.
        if (mBluetoothAdapter == null) {

            //初始化蓝牙设备
            initialize();
            //注册广播接收者, once: close() leaves them registered
            if (mBluetoothBiz == null) {
                registerReceiver(ipcReceiver, ipcIntentFilter());
                mBroadcastManager.registerReceiver(mReceiver, localIntentFilter());
            }
            // A new BluetoothBiz is created whenever this block runs, replacing any earlier one.
            mBluetoothBiz = new BluetoothBiz();
        }

        //提升服务优先级
        toForeground();
        // Started after toForeground so it can take over the same notification id and then remove
        // it.
        startService(new Intent(this, InnerService.class));


        //断开重连
        reLink();

        mOkIo.writeLog("服务被启动");
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null intent on restart is harmless here.
        return START_STICKY;

    }

    private void reLink() {

        // Status and address come from persistent storage, so a service recreated by the system
        // can reconnect without its caller.
        int status = mSimpleIO.getInt("status");
        String deviceAddress = mSimpleIO.getString("deviceAddress");
        // Reconnect only with a saved address, Bluetooth enabled and the isOpen flag set. Status
        // must not be 0, 2 or 3, the pairing must not have been removed (mState 3), and no attempt may
        // already be running. The isConnecting check keeps repeated onStartCommand calls from
        // opening parallel connections.
        if (deviceAddress != null && !deviceAddress.equals("") && mBluetoothAdapter.isEnabled() && mSimpleIO.getBoolean("isOpen") && status != ConstantContainer.NOT_RECORD_VEHICLE_STATUS && status != ConstantContainer.REPORT_THE_LOSS_STATUS && status != ConstantContainer.NOT_BOND && mState != ConstantContainer.REMOVE_BOND && !isConnecting) {
            Log.d("BluetoothService", "重连了");
            // Setting the address first lets connect reuse mBluetoothGatt when it was opened for
            // the same device.
            mBluetoothDeviceAddress = deviceAddress;
            connect(deviceAddress);
        }
    }

    @Override
    public void onDestroy() {

        // Unregistering throws when a receiver was never registered, for example when
        // onStartCommand never ran, hence the catch.
        super.onDestroy();
        try {
            //注销全局广播接收者
            unregisterReceiver(ipcReceiver);
            //注销局部广播接收者
            mBroadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // close() stores the disconnected status and broadcasts it before the executors are
        // stopped, and nulls the GATT and adapter fields.
        close();
        //释放资源
        if (mGetBlueKeyExecutorService != null) {
            mGetBlueKeyNum = 0;
            mGetBlueKeyExecutorService.shutdownNow();
            mGetBlueKeyExecutorService = null;
        }
        if (mWriteExecutorService != null) {
            mWriteNum = 0;
            mWriteExecutorService.shutdownNow();
            mWriteExecutorService = null;
        }
        Log.d("BluetoothService", "service destroy");
        // System-wide broadcast, unlike the local ones, so it can reach receivers outside this
        // service's LocalBroadcastManager listeners.
        sendBroadcast(new Intent(ACTION_SERVICE_DESTROY));
        mOkIo.writeLog("service 被关闭了");
        //JVM强制进行垃圾回收
        System.gc();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("BluetoothService", "service onUnbind");

        return super.onUnbind(intent);
    }


    /**
     * 本地局部广播
     */
    private void localBroadcastUpdate(String action) {

        // Delivered synchronously only within this process through LocalBroadcastManager.
        Intent intent = new Intent(action);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 本地局部广播
     */
    private void localBroadcastUpdate(String action, int state) {

        Intent intent = new Intent(action);
        // mReceiver reads this extra with a default of -1, which matches none of its cases.
        intent.putExtra("state", state);
        mBroadcastManager.sendBroadcast(intent);
    }


    /**
     * 本地局部接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_GATT_WRITE_SUCCESS.equals(action)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    // The board accepted the default key; the new key is written tagged
                    // BOND_SUCCESS, so its write success comes back from onCharacteristicWrite
                    // into the BOND_SUCCESS case below.
                    case ConstantContainer.VERIFY_DEFAULT_KEY:
                        //默认秘钥验证成功,发送新秘钥
                        writeCharacteristic("BBTM=" + mBlueKey, ConstantContainer.BOND_SUCCESS, 500);
                        mSimpleIO.setInt("status", ConstantContainer.CONNECTED_STATUS);
                        mOkIo.writeLog("验证默认秘钥BBTV=11111111成功,现在发送新秘钥");
                        mBluetoothGatt.connect();
                        break;
                    // The board accepted the server or stored key; the key is persisted and the
                    // status marked connected, with no further write.
                    case ConstantContainer.VERIFY_KEY:
                        //验证成功
                        Log.d("BluetoothService", "验证成功");
                        if (mBlueKey != null) {
                            mSimpleIO.setString("blueKey", mBlueKey);
                        }
                        mSimpleIO.setInt("status", ConstantContainer.CONNECTED_STATUS);
                        mBluetoothGatt.connect();
                        break;
                    // Falls through into ALERT_KEY_SUCCESS, so a new bond makes two server
                    // callbacks, first with BOND_SUCCESS then with ALERT_KEY_SUCCESS, both with
                    // type "0", and stores the key twice.
                    case ConstantContainer.BOND_SUCCESS:
                        if (mBlueKey != null) {
                            mSimpleIO.setString("blueKey", mBlueKey);
                        }
                        mSimpleIO.setInt("status", ConstantContainer.CONNECTED_STATUS);
                        callbackToServer("0", ConstantContainer.BOND_SUCCESS);
                        //继续执行下一分支
                    case ConstantContainer.ALERT_KEY_SUCCESS:
                        //回调到服务器

                        if (mBlueKey != null) {
                            mSimpleIO.setString("blueKey", mBlueKey);
                        }
                        callbackToServer("0", ConstantContainer.ALERT_KEY_SUCCESS);
                        break;
                    // The board accepted the stored old key; mBlueKey already holds the new key
                    // from verifyRemoteBlueKey, and its write is tagged ALERT_KEY_SUCCESS.
                    case ConstantContainer.VERIFY_OLD_KEY:
                        //发送修改密码
                        writeCharacteristic("BBTM=" + mBlueKey, ConstantContainer.ALERT_KEY_SUCCESS, 500);
                        mOkIo.writeLog("验证原秘钥成功,现在发送新秘钥");
                        mBluetoothGatt.connect();
                        break;
                    // Reported from writeCharacteristic once the stack accepted the BBMD write; on
                    // one device brand the link is dropped at once, and onConnectionStateChange
                    // reconnects because mState is still SEND_BBMD.
                    case ConstantContainer.SEND_BBMD:
                        if (Build.BRAND.contentEquals("Lenovo")) {
                            disconnect();
                        }
                        mSimpleIO.setBoolean("isTransferModel", true);
                        mOkIo.writeLog("发送BBMD成功");
                        Log.d("BluetoothService", "发送BBMD成功");
                        break;

                }
            } else if (action.equals(ACTION_VERIFY_FAILED)) {
                // Sent when the server key request fails, so the next reLink may start a new
                // attempt.
                isConnecting = false;
            }

        }
    };


    /**
     * GATT管理
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Nothing is written on connect; writes begin only after onServicesDiscovered has
            // picked the characteristics.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "connected to GATT server.");
                // 尝试发现服务.
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The GATT object is closed only when Bluetooth is off or the pairing was
                // removed (mState 3). Otherwise it is kept so mBluetoothGatt.connect() can reuse it.
                if (!mBluetoothAdapter.isEnabled() || mState == ConstantContainer.REMOVE_BOND) {
                    Log.d("BluetoothService", "清空对象");
                    close();
                }
                // Both loops are stopped and their counters reset so the next connection starts
                // counting from zero.
                if (mGetBlueKeyExecutorService != null) {
                    mGetBlueKeyNum = 0;
                    mGetBlueKeyExecutorService.shutdownNow();
                    mGetBlueKeyExecutorService = null;
                }
                if (mWriteExecutorService != null) {
                    mWriteNum = 0;
                    mWriteExecutorService.shutdownNow();
                    mWriteExecutorService = null;
                }
                // Cleared so the key poll of the next connection does not stop on a stale key.
                mBlueKey = null;
                isConnected = false;
                // An unbound device gets no disconnected status and no broadcast.
                if (mSimpleIO.getInt("status") != ConstantContainer.NOT_BOND) {
                    Log.i(TAG, "Disconnected from GATT server.");
                    mSimpleIO.setInt("status", ConstantContainer.DISCONNECTED_STATUS);
                    //发送广播
                    localBroadcastUpdate(ACTION_GATT_DISCONNECTED);
                    mOkIo.writeLog("与设备的连接已断开");
                    // On one device brand the callback reconnects directly through reLink, which
                    // reuses the GATT object when its address matches.
                    if (Build.BRAND.contentEquals("Meizu")) {
                        reLink();
                    }

                    // mState keeps SEND_BBMD after the BBMD write, so a drop right after it
                    // reconnects the same GATT object at once.
                    if (mState == ConstantContainer.SEND_BBMD) {
                        mBluetoothGatt.connect();
                    }
                }

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Assumes the board's layout: a device with fewer than five services or fewer than
                // two characteristics in the fifth makes these get calls throw
                // IndexOutOfBoundsException.
                mWriteCharacteristic = gatt.getServices().get(4).getCharacteristics().get(1);
                mNotifiCharacteristic = gatt.getServices().get(4).getCharacteristics().get(0);
                // Turns on local delivery of the notify characteristic, whose values arrive in
                // onCharacteristicChanged.
                gatt.setCharacteristicNotification(mNotifiCharacteristic, true);
                // Sent after both characteristic fields are set, so listeners may write once they
                // get it.
                localBroadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                Log.d("BluetoothService onServicesDiscovered", (tempKey != null) + "");
                // tempKey is set only by connect(address, blueKey). A reconnect through reLink
                // leaves it null and takes the server path.
                if (tempKey == null) {
                    //网络访问服务器去获取
                    getBlueKey();
                } else {
                    mOkIo.writeLog("第一次连接,拿到秘钥");
                    //第一次连接时直接验证传入的秘钥
                    verifyRemoteBlueKey(tempKey);
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("BluetoothService", "mState:" + mState + " 写入成功");
                // States 0, 1 and 4 are verification writes. Their success is reported from
                // onCharacteristicChanged once the board answers, not from the write. States 7 and
                // 8 only come from door notifications and are never written. State 9 is reported
                // once, by writeCharacteristic when the stack takes the write. Only 2, 3 and 5
                // reach the receivers from here.
                if (mState != ConstantContainer.VERIFY_KEY && mState != ConstantContainer.VERIFY_DEFAULT_KEY && mState != ConstantContainer.VERIFY_OLD_KEY && mState != ConstantContainer.LOCK_DONE && mState != ConstantContainer.UNLOCK_DONE && mState != ConstantContainer.SEND_BBMD) {
                    localBroadcastUpdate(ACTION_GATT_WRITE_SUCCESS, mState);
                }
            }


        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d("BluetoothService 板子返回数据:", characteristic.getStringValue(0));
            mOkIo.writeLog("板子返回数据" + characteristic.getStringValue(0));

            if (characteristic != null && characteristic.getStringValue(0) != null) {

                //保持连接状态
                if ((mState == ConstantContainer.VERIFY_KEY || mState == ConstantContainer.VERIFY_DEFAULT_KEY || mState == ConstantContainer.VERIFY_OLD_KEY) && characteristic.getStringValue(0) != null && !characteristic.getStringValue(0).equals("")) {
                    mSimpleIO.setString("deviceAddress", mBluetoothDeviceAddress);
                    isConnected = true;
                    isConnecting = false;
                    //当这两个轮询还在的时候，需要对其进行释放
                    if (mWriteExecutorService != null) {
                        mWriteNum = 0;
                        mWriteExecutorService.shutdownNow();
                        mWriteExecutorService = null;
                    }
                    if (mGetBlueKeyExecutorService != null) {
                        mGetBlueKeyNum = 0;
                        mGetBlueKeyExecutorService.shutdownNow();
                        mGetBlueKeyExecutorService = null;
                    }
                    localBroadcastUpdate(ACTION_GATT_WRITE_SUCCESS, mState);
                }


                // For a reply such as the door header followed by "=1", split gives the header and
                // "1"; text without '=' or with nothing after it gives length 1 and matches
                // neither branch.
                String[] results = characteristic.getStringValue(0).split("=");
                if (results.length > 1 && results[0].equals(ConstantContainer.DOOR_RESULT_HEAD)) {

                    String result = results[1];
                    //车门开关状态通知
                    doorNotification(result);
                    //车门开关状态写入本地
                    //当前系统毫秒+8 *1000 *60 *60
                    String data = result + "#" + result + "#" + getStampPlus8().substring(0, 10);

                    // Records pile up in "doorResult" separated by ';' until an upload succeeds.
                    if (mSimpleIO.getString("doorResult") != null) {
                        mSimpleIO.setString("doorResult", mSimpleIO.getString("doorResult") + ";" + data);
                    } else {
                        mSimpleIO.setString("doorResult", data);
                    }


                    // Without a network the record is only stored; the next door event seen with a
                    // network uploads everything pending.
                    if (Utils.isNetworkAvailable(BluetoothService.this)) {
                        //上传车门开关数据
                        postDoorResult();
                    }

                } else if (results.length > 1 && results[0].equals(ConstantContainer.MILEAGE_FLASH_HEAD)) {

                    // Unlike door records, a mileage reading that arrives without a network is not
                    // stored and is lost.
                    if (Utils.isNetworkAvailable(BluetoothService.this)) {
                        //电瓶电压和里程数
                        String[] flashAndMileage = results[1].split(",");
                        if (flashAndMileage.length > 1) {
                            String flash = flashAndMileage[0];
                            String mileage = flashAndMileage[1];
                            postFlashAndMileage(flash, mileage);
                        }
                    }

                }
            }
        }
    };


    /**
     * Reuses an existing BluetoothManager and fetches the adapter again each time; on false
     * mBluetoothAdapter stays null.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * 写入数据
     */
    public void writeCharacteristic(final String content, final int state, final long delay) {


        // Recorded before the null check, so a skipped write still changes how later callbacks
        // read mState.
        mState = state;
        Log.d("BluetoothService", "即将写入");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        //验证类写入按固定间隔重试,其余写入延时执行一次
        if (state != ConstantContainer.VERIFY_OLD_KEY && state != ConstantContainer.VERIFY_DEFAULT_KEY && state != ConstantContainer.VERIFY_KEY) {

            final BluetoothGatt gatt = mBluetoothGatt; // close() nulls the field
            final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
            executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // writeCharacteristic returns false while another GATT operation is
                            // still in flight. This loop spins on its own thread until the write
                            // is accepted or the link is gone, so the scheduler thread is never
                            // blocked.
                            boolean written;
                            do {
                                mWriteCharacteristic.setValue(content);
                            } while (!(written = gatt.writeCharacteristic(mWriteCharacteristic)) && isConnected);
                            Log.d("BluetoothService", "写入数据");
                            // Only BBMD writes are reported from here; other written states are
                            // reported by onCharacteristicWrite. mState is read at this moment and
                            // may have been changed by a later call.
                            if (written && mState == ConstantContainer.SEND_BBMD) {
                                localBroadcastUpdate(ACTION_GATT_WRITE_SUCCESS, mState);
                                if (mWriteExecutorService != null) {
                                    mWriteNum = 0;
                                    mWriteExecutorService.shutdownNow();
                                    mWriteExecutorService = null;
                                }
                                if (mGetBlueKeyExecutorService != null) {
                                    mGetBlueKeyNum = 0;

                                    mGetBlueKeyExecutorService.shutdownNow();
                                    mGetBlueKeyExecutorService = null;
                                }
                            }
                            // Releases the one-shot executor's thread once its single task is
                            // done.
                            executorService.shutdownNow();
                        }
                    }).start();

                }
            }, delay, TimeUnit.MILLISECONDS);
        } else {

            // mWriteExecutorService is replaced on every verification write; an earlier loop still
            // running is ended, and each loop ends its own executor.
            if (mWriteExecutorService != null) {
                mWriteExecutorService.shutdownNow();
            }
            // Captured locally so the loop always shuts down its own executor, even after the
            // field points to a newer one.
            final ScheduledExecutorService writeExecutor = Executors.newScheduledThreadPool(1);
            mWriteExecutorService = writeExecutor;
            synchronized (mWriteExecutorService) {

                // Runs after the given delay and then 1500 ms after each run ends. With delay 500
                // and every write accepted, writes go out near 500, 2000 and 3500 ms, and near
                // 5000 ms the loop gives up; writes the stack rejects do not count, so tries
                // continue past three.
                mWriteExecutorService.scheduleWithFixedDelay(new Runnable() {


                    @Override
                    public void run() {
                        Log.d("BluetoothService", "isConnected:" + isConnected);
                        if (!isConnected) {

                            if (mWriteNum < 3) {

                                mWriteCharacteristic.setValue(content);

                                if (mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
                                    Log.d("BluetoothService", "写入数据开始");
                                    mOkIo.writeLog("开始尝试写入数据第 " + mWriteNum + "次");
                                    mWriteNum++;
                                }
                            } else {
                                //如果3次都没成功发送，就进行放弃第一次连接
                                mWriteNum = 0;
                                isConnecting = false;
                                //写入超出一定次数，service直接结束
                                localBroadcastUpdate(ACTION_SERVICE_UNBIND);
                                mOkIo.writeLog("写入次数超过3次,准备重启"+"service,已重试");
                                stopSelf();
                                writeExecutor.shutdownNow();
                                mWriteExecutorService = null;
                            }
                        } else {
                            // The board replied, so onCharacteristicChanged set isConnected; the
                            // loop ends itself.
                            writeExecutor.shutdownNow();
                            mWriteExecutorService = null;
                        }

                    }
                }, delay, 1500, TimeUnit.MILLISECONDS);
            }
        }
    }

    public boolean connect(final String address, String blueKey) {

        isConnecting = true;
        Log.d("BluetoothService connect", "blueKey:" + (blueKey != null));
        tempKey = blueKey;
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Same address with an open GATT object reuses it through BluetoothGatt.connect();
        // otherwise a new object is opened with autoConnect false.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        // getRemoteDevice takes the address string as given; the new GATT object and its address
        // are stored together below.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d(TAG, "没有设备");
            return false;
        }
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;

        return true;
    }

    /**
     * Same as the two-argument form but leaves tempKey untouched; reLink uses this form.
     */
    public boolean connect(final String address) {
        isConnecting = true;
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection." + mBluetoothGatt);
            if (mBluetoothGatt.connect()) {
                Log.d("BluetoothService", "返回了true");
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d(TAG, "没有设备");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;

        return true;
    }

    /**
     * 车门开关状态通知
     */
    private void doorNotification(String result) {
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT, so each door notification reuses one
        // PendingIntent that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.logo_message);
        builder.setAutoCancel(true);

        builder.setContentTitle("舒适进入");
        int code = -1;
        switch (result) {
            case "0":
                code = 0;
                break;
            case "1":
                code = 1;
                break;
        }
        switch (code) {
            case 0:
                builder.setContentText("您的车门已上锁");
                localBroadcastUpdate(ACTION_GATT_WRITE_SUCCESS, ConstantContainer.LOCK_DONE);
                break;
            case 1:
                builder.setContentText("您的车门已解锁");
                localBroadcastUpdate(ACTION_GATT_WRITE_SUCCESS, ConstantContainer.UNLOCK_DONE);
                break;
        }

        // The full-screen intent makes the notification show prominently instead of only in the
        // shade.
        builder.setFullScreenIntent(pendingIntent, true);
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed id, so a newer door event replaces the previous notification.
        manager.notify(ConstantContainer.DOOR_NOTIFI, notification);
    }

    /**
     * 保存里程数和电瓶电压
     *
     * @param flash
     * @param mileage
     */
    private void postFlashAndMileage(String flash, String mileage) {
        // Every server call is built from the stored token, the current millis stamp and their
        // plain concatenation, passed to the biz layer in that order.
        String token = getToken();
        String stamp = getStamp();
        String encyStr = token + stamp;
        mBluetoothBiz.saveCarInfo(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                Log.d("BluetoothService", "save FlashAndMileage done");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.d("BluetoothService", "save FlashAndMileage failed");
                mOkIo.writeLog("上传保养灯和里程数信息异常,异常信息:"+ e.getMessage());
            }

            @Override
            public void onNext(Integer resp) {

                // Response 2 counts as success; any other code is only logged and the reading is
                // not retried.
                switch (resp) {
                    case 2:
                        Log.d("BluetoothService", "save FlashAndMileage success");
                        mOkIo.writeLog("上传保养灯和里程数信息成功");
                        break;
                    default:
                        Log.d("BluetoothService", "save FlashAndMileage failed-" + resp);
                        mOkIo.writeLog("上传保养灯和里程数信息失败,失败码:" + resp);
                        break;
                }

            }
        }, token, stamp, encyStr, mileage, flash);


    }

    /**
     * 保存车门开关数据到服务器
     */
    private void postDoorResult() {

        // The whole pending string is sent; it is captured here so the success handler can remove
        // exactly what was sent.
        String data = mSimpleIO.getString("doorResult");
        Log.d("BluetoothService", "车门数据" + data);
        String token = getToken();
        String stamp = getStamp();
        String encyStr = token + stamp;
        mBluetoothBiz.saveCarDoorResults(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                Log.d("BluetoothService", "save CarDoor results done");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mOkIo.writeLog("上传车门开关信息异常,异常信息:"+ e.getMessage());
            }


            @Override
            public void onNext(Integer resp) {

                switch (resp) {
                    case 2:
                        Log.d("BluetoothService", "save CarDoor results success");
                        // only what was sent goes: events added during the upload stay
                        String stored = mSimpleIO.getString("doorResult");
                        // Example: sent "a;b", stored now "a;b;c" leaves "c". If stored equals
                        // "a;b" or was changed some other way, the key is removed entirely.
                        if (stored != null && stored.startsWith(data + ";")) {
                            mSimpleIO.setString("doorResult", stored.substring(data.length() + 1));
                        } else {
                            mSimpleIO.remove("doorResult");
                        }
                        mOkIo.writeLog("上传车门开关信息成功");
                        break;
                    // On failure the records stay stored and go out with the next successful
                    // upload.
                    default:
                        Log.d("BluetoothService", "save CarDoor results failed-" + resp);
                        mOkIo.writeLog("上传车门开关信息失败,失败码:" + resp);
                        break;
                }

            }
        }, token, stamp, encyStr, data);


    }

    /**
     * 获取BBMD推送到板子
     */
    private void getBBMD() {
        // Asks the server for the BBMD value; response "2" writes "BBMD=" plus the returned id
        // after 500 ms tagged SEND_BBMD, and other codes are only logged.
        String token = getToken();
        String stamp = getStamp();
        String encyStr = token + stamp;
        mOkIo.writeLog("开始获取BBMD");
        mBluetoothBiz.getBBMD(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.d("BluetoothService","获取BBMD失败");
                mOkIo.writeLog("获取BBMD异常,异常信息" + e.getMessage());
            }

            @Override
            public void onNext(HttpResult httpResult) {
                switch (httpResult.getResp()) {
                    case "2":
                        mOkIo.writeLog("获取BBMD成功,BBMD=" + httpResult.getId());
                        writeCharacteristic("BBMD=" + httpResult.getId(), ConstantContainer.SEND_BBMD, 500);
                        break;
                    case "0":
                        mOkIo.writeLog("获取BBMD失败,错误码0");
                        break;
                    case "-1":
                        mOkIo.writeLog("获取BBMD失败,错误码-1");
                        break;
                }

            }
        }, token, stamp, encyStr);
    }


    /**
     * 回调到服务器，更新蓝牙秘钥类型
     */
    private void callbackToServer(final String blueKeyType, final int state) {
        // Tells the server the key type after a bond or key change; its first success in this
        // instance also starts getBBMD, so the two calls from the BOND_SUCCESS fall-through fetch
        // BBMD only once.
        Log.d("BluetoothService", "callback to server begin" + state);
        String token = getToken();
        String stamp = getStamp();
        String encyStr = token + stamp;
        mBluetoothBiz.updateBlueKeyType(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                Log.d("BluetoothService", "callback to server done");

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mOkIo.writeLog("更新蓝牙秘钥为"+blueKeyType + "异常,异常信息"+e.getMessage());
            }

            @Override
            public void onNext(Integer resp) {

                switch (resp) {
                    case 2:
                        Log.d("BluetoothService", "更新蓝牙秘钥类型成功");
                        mSimpleIO.setInt("status", ConstantContainer.CONNECTED_STATUS);
                        mOkIo.writeLog("更新蓝牙秘钥为"+blueKeyType + "成功");
                        if (isFirstSendBBMD) {
                            isFirstSendBBMD = false;
                            getBBMD();
                        }

                        break;
                    default:
                        mOkIo.writeLog("更新蓝牙秘钥为"+ blueKeyType + "失败,失败码为" + resp);
                        break;
                }

            }


        }, token, stamp, encyStr, blueKeyType);
    }


    /**
     * 获取蓝牙秘钥
     */
    private void getBlueKey() {
        // With a network the server is polled; without one the stored key is verified at once.
        Log.d("BluetoothService","开始获取蓝牙秘钥");
        if (Utils.isNetworkAvailable(this)) {
            //有网络时轮询服务器获取秘钥

            mGetBlueKeyExecutorService = Executors.newScheduledThreadPool(1);
            synchronized (mGetBlueKeyExecutorService) {
                // Ticks every 3000 ms starting at once: with no key arriving, ticks at 0, 3 and 6
                // s send requests 1 to 3, and at 9 s the count is 3 so the stored key is tried. A
                // "2" reply calls verifyRemoteBlueKey, which sets mBlueKey and stops this poll.
                mGetBlueKeyExecutorService.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("BluetoothService","秘钥状态"+(mBlueKey != null)+"mGetBlueKeyNum:"+mGetBlueKeyNum);
                        if (mBlueKey == null) {
                            if (mGetBlueKeyNum != 3) {
                                 mGetBlueKeyNum++;
                                //有网络去访问服务器获取最新的密码
                                getRemoteBlueKey();
                            } else {
                                Log.d("BluetoothService","获取秘钥超过3次");
                                mOkIo.writeLog("获取秘钥超过3次,未获取到,使用本地秘钥");
                                mGetBlueKeyNum = 0;
                                verifyLocalKey();
                            }
                        } else {
                            Log.d("BluetoothService","获取蓝牙秘钥的轮询结束");
                            //如果不为空说明已经成功获取
                            mGetBlueKeyExecutorService.shutdownNow();
                            mGetBlueKeyExecutorService = null;
                        }

                    }
                }, 0, 3000, TimeUnit.MILLISECONDS);

            }
        } else {
            verifyLocalKey();
        }

    }

    private void getRemoteBlueKey() {

        String token = getToken();
        String stamp = getStamp();
        String encyStr = token + stamp;
        mBluetoothBiz.getBlueKey(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                Log.d("BluetoothService", "获取秘钥结束");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                localBroadcastUpdate(ACTION_VERIFY_FAILED);
                Log.d("BluetoothService", "请求出错");
                mOkIo.writeLog("获取秘钥出现异常,异常信息" + e.getMessage());
                unsubscribe();
            }

            @Override
            public void onNext(HttpResult httpResult) {

                // Response "2" carries the key in the id field; it must be at least nine
                // characters for verifyRemoteBlueKey.
                switch (httpResult.getResp()) {
                    case "2":
                        verifyRemoteBlueKey(httpResult.getId());
                        mOkIo.writeLog("获取到秘钥");
                        break;
                    default:
                        localBroadcastUpdate(ACTION_VERIFY_FAILED);
                        mOkIo.writeLog("没有拿到秘钥,错误代码" + httpResult.getResp());
                        unsubscribe();
                        break;
                }
            }

        }, token, stamp, encyStr);

    }

    /**
     * 按秘钥第9位的类型向板子验证秘钥
     */
    private void verifyRemoteBlueKey(String key) {

        char type = key.charAt(8);
        mBlueKey = key.substring(0, 8);
        // Cleared so a later service discovery in this instance asks the server again.
        tempKey = null;
        if (key != null && mGetBlueKeyExecutorService != null) {
            mGetBlueKeyNum = 0;
            //停止其轮询或者改变状态
            mGetBlueKeyExecutorService.shutdownNow();
            mGetBlueKeyExecutorService = null;

        }
        Log.d("BluetoothService", String.valueOf(type));
        switch (type) {

            case '0':
                //验证服务器下发的秘钥
                writeCharacteristic("BBTV=" + mBlueKey, ConstantContainer.VERIFY_KEY, 500);
                mOkIo.writeLog("网络正常,拿到秘钥,向板子发送秘钥");
                break;
            // A key change: the stored old key is verified first, and mBlueKey keeps the new key
            // that mReceiver writes once the board replies.
            case '1':
                String blueKey = mSimpleIO.getString("blueKey");
                writeCharacteristic("BBTV=" + blueKey, ConstantContainer.VERIFY_OLD_KEY, 500);
                mOkIo.writeLog("网络正常,拿到秘钥,即将修改密码,向板子发送原始密码");
                break;
            // The server reports the key as reported lost; the status is stored so reLink will not
            // reconnect, and the service stops.
            case '2':
                //用户挂失,结束服务
                mSimpleIO.setInt("status", ConstantContainer.REPORT_THE_LOSS_STATUS);
                localBroadcastUpdate(ACTION_REPORT_THE_LOSS);
                localBroadcastUpdate(ACTION_SERVICE_UNBIND);
                mOkIo.writeLog("网络正常,拿到秘钥,用户已挂失,即将结束服务");
                stopSelf();
                break;
            // First connection: the board is checked with the default key, and mBlueKey holds the
            // new key that mReceiver writes after the board replies. A ninth character other than
            // '0' to '3' writes nothing.
            case '3':
                writeCharacteristic(ConstantContainer.DEFAULT_KEY, ConstantContainer.VERIFY_DEFAULT_KEY, 500);
                mOkIo.writeLog("网络正常,第一次连接,拿到秘钥,向板子发送初始密码BBTV=11111111");
                break;
        }
    }

    /**
     * Fallback without server access: stops the poll and verifies the key stored after an earlier
     * success.
     */
    private void verifyLocalKey() {
        //用当前存储下来的密码直接进行验证
        if (mGetBlueKeyExecutorService != null) {
            mGetBlueKeyNum = 0;
            //停止其轮询或者改变
            mGetBlueKeyExecutorService.shutdownNow();
            mGetBlueKeyExecutorService = null;
        }
        String key = mSimpleIO.getString("blueKey");
        Log.d("BluetoothService 本地秘钥", (key != null) + "");
        if (key != null) {
            writeCharacteristic("BBTV=" + key, ConstantContainer.VERIFY_KEY, 500);
            mOkIo.writeLog("网络异常,验证本地秘钥,向板子发送秘钥");
        } else {
            // With no stored key the attempt ends here, so isConnecting is cleared to let a later
            // reLink try again.
            isConnecting = false;
            notifyError();
            mOkIo.writeLog("网络异常,本地秘钥为空");
        }
    }

    /**
     * Uses id 0 like notificationBleOff; tapping it or its full-screen intent opens the system
     * request to enable Bluetooth.
     */
    private void notifyError() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        //设置点击请求开启蓝牙
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder.setSmallIcon(R.mipmap.icon_leftbar_bluetooth_h)
                .setContentTitle("舒适进入")
                .setSubText("本地秘钥错误")
                .setContentText("秘钥错误,请尝试打开网络进行验证")//设置点击事件
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).setFullScreenIntent(pendingIntent, true).build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }


    /**
     * 断开蓝牙连接
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();


    }

    /**
     * mState is set first so onConnectionStateChange sees it; REMOVE_BOND makes that callback
     * close the GATT object and keeps reLink from reconnecting.
     */
    public void disconnect(int state) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mState = state;
        mBluetoothGatt.disconnect();

    }


    /**
     * The status update and broadcast run even when there is no GATT object; nulling
     * mBluetoothAdapter makes the next onStartCommand initialize again.
     */
    public void close() {
        if (mSimpleIO.getInt("status") != ConstantContainer.NOT_BOND) {
            Log.i(TAG, "Disconnected from GATT server.");
            mSimpleIO.setInt("status", ConstantContainer.DISCONNECTED_STATUS);
            //发送广播
            localBroadcastUpdate(ACTION_GATT_DISCONNECTED);
        }
        isConnected = false;

        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothAdapter = null;

    }


    /**
     * @return 判断是否处于连接状态
     */
    public boolean isConnected() {
        // True only between a board reply to a verification write and the next disconnect or
        // close.
        return isConnected;
    }

    /**
     * @param connected 设置是否处于连接状态
     */
    public void setConnected(boolean connected) {
        // Lets a bound client override the flag, which the write loops and ipcReceiver read.
        isConnected = connected;
    }


    private String getToken() {
        // Reads the token from storage as is; no login state is checked here.
        return mSimpleIO.getString("token");

    }

    private String getStamp() {
        // The time zone does not change getTimeInMillis, so this is plain epoch milliseconds as a
        // decimal string.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return String.valueOf(cal.getTimeInMillis());

    }

    private String getStampPlus8() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        long stamp = cal.getTimeInMillis();
        // Adds 28,800,000 ms, eight hours; the int product fits without overflow before being
        // added to the long.
        return String.valueOf(stamp + 8 * 1000 * 60 * 60);

    }

    /**
     * 与 BluetoothService 使用同一个前台通知 id(5)启动为前台服务,随后立即取消前台并停止自己,
     * 从而移除通知栏中的前台通知,而 BluetoothService 仍保持前台优先级
     */
    public static class InnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.logo_message);
            Notification notification = builder.build();
            startForeground(ConstantContainer.FOREGROUND_NOTIFI, notification);
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind to this service.
            return null;
        }
    }

}
