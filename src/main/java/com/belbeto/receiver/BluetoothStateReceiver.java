/*
 * Starts the Bluetooth service in response to system broadcasts (Bluetooth turned on, boot
 * finished, screen unlocked) and to the service's own reboot and destroy broadcasts. It acts only
 * once the stored settings show the feature open, the user logged in and a status other than three
 * blocked values. Each onReceive call first stores the context, the preference helper and the
 * default adapter in fields. openService and closeService read those fields, so they work only
 * after onReceive has set them.
 */
package com.belbeto.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.belbeto.R;
import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;

public class BluetoothStateReceiver extends BroadcastReceiver {

    private Context mContext;
    private QuickSimpleIO mSimpleIO;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mSimpleIO = QuickSimpleIO.getInstance();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The stored status decides the early return below: values 0, 2 and 3 (NOT_BOND,
        // NOT_RECORD_VEHICLE_STATUS, REPORT_THE_LOSS_STATUS) stop all handling.
        int status=mSimpleIO.getInt("status");

        /**配置步骤未完成不作任何操作*/
        if (!mSimpleIO.getBoolean("isOpen")||
                !mSimpleIO.getBoolean("isLogin")||
                status == ConstantContainer.NOT_BOND ||
                status == ConstantContainer.NOT_RECORD_VEHICLE_STATUS ||
                status == ConstantContainer.REPORT_THE_LOSS_STATUS) {
            return;
        }

        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra gives -1. Only STATE_ON acts; turning-off and intermediate states
            // fall to the default branch and are ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    Toast.makeText(context, "蓝牙被打开", Toast.LENGTH_SHORT).show();
                    openService();
                    break;
                default:
                    break;
            }
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Toast.makeText(context, "手机开机了", Toast.LENGTH_SHORT).show();
            // After boot the service is started only if Bluetooth is already on. Otherwise the
            // STATE_ON broadcast starts it later.
            if (mBluetoothAdapter.isEnabled()) {
                openService();
            }
        } else if (action.equals(BluetoothService.ACTION_SERVICE_REBOOT)) {
            // Restarts only when the stored "isBindService" flag is false. Stopping first means
            // the start that follows creates a fresh instance instead of sending another start
            // command to the running one.
            if (!mSimpleIO.getBoolean("isBindService")) {
                Log.d("BluetoothStateReceiver", "重启service");
                closeService();
                openService();
            }
        }  else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            Log.d("BluetoothStateReceiver", "手机解锁了");
            // Starts the service only if Bluetooth is on and the service is not already running,
            // so repeated unlocks do not pile up start commands.
            if (!Utils.isServiceWork(context, ConstantContainer.BLE_SERVICE_NAME) &&
                    mBluetoothAdapter.isEnabled()) {
                openService();
            }
        } else if (action.equals(BluetoothService.ACTION_SERVICE_DESTROY)) {
            if (!Utils.isServiceWork(context, ConstantContainer.BLE_SERVICE_NAME) &&
                    mBluetoothAdapter.isEnabled()) {
                openService();
                Log.d("BluetoothStateReceiver", "打开service了");
            }
        }
    }

    /**
     * Builds an auto-cancelling notification with the default sound and vibration asking the user
     * to turn Bluetooth on. Id 0 makes each call replace the previous one.
     */
    private void notification(Context context) {
        //创建notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.icon_leftbar_bluetooth_h)
                .setContentTitle("舒适进入")
                .setSubText("请开启蓝牙")
                .setContentText("蓝牙已关闭,这将影响到舒适进入功能的使用")
                .setAutoCancel(true);
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        NotificationManager manager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }

    /**
     * If the service is already running, startService delivers another start command to it rather
     * than creating a second instance.
     */
    private void openService() {
        Intent serviceIntent = new Intent(mContext, BluetoothService.class);
        mContext.startService(serviceIntent);
    }

    /**
     * Stops only when Utils.isServiceWork reports the service running by its class name, so
     * calling this while it is stopped does nothing.
     */
    private void closeService() {
        if (Utils.isServiceWork(mContext, ConstantContainer.BLE_SERVICE_NAME)) {
            Intent serviceIntent = new Intent(mContext, BluetoothService.class);
            mContext.stopService(serviceIntent);
        }
    }

}
