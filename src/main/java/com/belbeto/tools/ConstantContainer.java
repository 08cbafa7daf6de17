/*
 * Holds app-wide constants: button colours, server addresses, network result codes and timeouts,
 * binding and connection status codes, and command strings exchanged with the device. The
 * Bluetooth service's class name is also kept here. Many groups reuse the same small integers,
 * such as 1 for FALIED, REGISTER, CONNECTED_STATUS and VERIFY_KEY. A value therefore means
 * something only together with the field it is compared against.
 */
package com.belbeto.tools;

public class ConstantContainer {
    public static final String BUTTON_ENABLE_COLOR = "#724d0a";
    public static final String BUTTON_DISABLE_COLOR = "#fdc47c";
    public static final String UPDATE_URL = "http://www.wandoujia.com/apps/com.belbeto/download";
    public static final String ACCORD_URL = "http://203.0.113.10/xieyi.do";
    public static final String URL_HEAD = "http://203.0.113.10/cbapp/";

    /**网络请求*/
    public static final int SUCCESS = 0;
    public static final int FALIED = 1;
    /**
     * 10 * 1000 gives 10000. BOND_TIMEOUT below gives 15000 in the same way.
     */
    public static final int NET_TIMEOUT = 10 * 1000;

    /**注册，忘记密码，注销*/
    public static final int REGISTER = 1;
    public static final int FORGET_PASSWORD = 2;
    public static final int LOGOUT = 3;

    /**绑定状态*/
    public static final int NOT_BOND = 0;
    public static final int BOND_SUCCESS = 2;
    public static final int BOND_DEVICE = 4;
    public static final int REMOVE_BOND = 3;

    /**扫描超时时间*/
    public static final int SCAN_DEVICE_TIMEOUT = 5000;
    /**连接成功或失败*/
    public static final int CONNECTED_STATUS = 1;
    public static final int DISCONNECTED_STATUS = 4;

    /**连接超时时间*/
    public static final int BOND_TIMEOUT = 15 * 1000;
    /**验证钥匙*/
    public static final int VERIFY_KEY = 1;
    public static final int VERIFY_DEFAULT_KEY = 0;
    /**日记短信提示回复*/
    public static final int ALERT_KEY_SUCCESS = 5;

    public static final int CAPTCHA_TIMEOUT = 3;

    //通知类型
    public static final int DOOR_NOTIFI = 2;
    public static final int FOREGROUND_NOTIFI = 5;

    /**
     * These share numbers with the binding codes (2 equals BOND_SUCCESS). The receiver only
     * compares the stored "status" against the raw values 0, 2 and 3.
     */
    public static final int NOT_RECORD_VEHICLE_STATUS = 2;
    public static final int REPORT_THE_LOSS_STATUS = 3;

    public static final int TRANSFER_CAR_MODEL = 5;
    public static final int RESET_DEFAULT_KEY = 6;
    public static final int LOCK_DONE = 7;
    public static final int UNLOCK_DONE = 8;
    public static final int SEND_BBMD = 9;
    public static final int VERIFY_OLD_KEY = 4;
    /**
     * Commands use a "HEAD=value" text form. Lock and unlock differ only in the digit after BBKZ.
     */
    public static final String LOCK_CODE = "BBKZ=0";
    public static final String UNLOCK_CODE = "BBKZ=1";
    public static final String REMOVE_CODE = "BBDL=1";
    public static final String DOOR_RESULT_HEAD = "BBTC";
    public static final String MILEAGE_FLASH_HEAD = "BBBY";

    /**
     * Must equal BluetoothService's fully qualified class name, because the receiver passes it to
     * Utils.isServiceWork to test whether that service is running.
     */
    public static final String BLE_SERVICE_NAME="com.belbeto.presenter.service.BluetoothService";

    public static final String DEFAULT_KEY = "BBTV=11111111";
}
