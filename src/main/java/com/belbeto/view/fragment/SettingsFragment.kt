package com.belbeto.view.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.preference.SwitchPreference
import android.text.Html
import android.widget.Toast

import com.belbeto.R
import com.belbeto.event.AutoLockEvent
import com.belbeto.event.AutoUnlockEvent
import com.belbeto.event.CarSoundEvent
import com.belbeto.event.LogoutEvent
import com.belbeto.event.UseBluetoothEvent
import com.belbeto.event.UseKeyEvent
import com.belbeto.presenter.SettingsPresenter
import com.belbeto.tools.ConstantContainer
import com.belbeto.tools.DialogManager
import com.belbeto.tools.LogRemoteUtil
import com.belbeto.tools.QuickOkIo
import com.belbeto.tools.QuickSimpleIO
import com.belbeto.tools.Utils
import com.belbeto.view.activity.LoginActivity
import com.belbeto.view.api.ISettingsView
import com.tencent.bugly.beta.Beta

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import rx.Observable

/**
 * Hosts the app's settings screen and acts as the view for SettingsPresenter; every switch and
 * clickable row found in init routes back to the two listener methods below.
 */
class SettingsFragment : PreferenceFragment(),
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener,
        ISettingsView {

    private var mDialogManager: DialogManager? = null
    private var mLockPushPreference: SwitchPreference? = null
    private var mAutoLockPreference: SwitchPreference? = null
    private var mAutoUnlockPreference: SwitchPreference? = null
    private var mSoundPreference: SwitchPreference? = null
    private var mVerifyUpdatePreference: PreferenceScreen? = null
    private var mLogoutPreference: PreferenceScreen? = null
    private var mNoNetPreference: SwitchPreference? = null
    /**
     * Looked up lazily on first use, so the "useKey" entry must already be inflated by
     * addPreferencesFromResource; a missing or non-switch entry makes the cast throw.
     */
    private val mUseKeyPreference: SwitchPreference by lazy { this.findPreference("useKey") as SwitchPreference }
    private var mProgressDialog: ProgressDialog? = null
    private var mLogoutDialog: ProgressDialog? = null
    private val mSimpleIO by lazy { QuickSimpleIO.getInstance() }
    private var mContext: Context? = null
    /**
     * Created in init with this fragment as its view, so logout results come back through
     * logoutSuccess, logoutFailed and the progress callbacks.
     */
    private var mPresenter: SettingsPresenter? = null
    private val mUseBluetooth: SwitchPreference by lazy { this.findPreference("useBluetooth") as SwitchPreference }
    private var mOkIo: QuickOkIo? = null

    private var mLogRemoteUtil: LogRemoteUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before init, because every findPreference call there needs the inflated
        // hierarchy.
        addPreferencesFromResource(R.xml.preference)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Later callbacks such as logoutFailed or a logout toast get a null context from here on.
        mContext = null
    }

    /**
     * Fetches and casts each preference by its companion key, sets the enabled and checked states
     * from the stored device version, then attaches listeners.
     */
    private fun init() {
        mOkIo = QuickOkIo.getInstance()
        mLogRemoteUtil = LogRemoteUtil.instance
        mContext = activity
        mPresenter = SettingsPresenter(this)
        mDialogManager = DialogManager(mContext)
        mLockPushPreference = findPreference(LOCK_PUSH) as SwitchPreference
        mAutoLockPreference = findPreference(AUTO_LOCK) as SwitchPreference
        mAutoUnlockPreference = findPreference(AUTO_UNLOCK) as SwitchPreference
        mSoundPreference = findPreference(SOUND) as SwitchPreference
        mVerifyUpdatePreference = findPreference(VERIFY_UPDATE) as PreferenceScreen
        mNoNetPreference = findPreference(NO_NET) as SwitchPreference
        // The summary shows the installed app version next to the update-check row.
        mVerifyUpdatePreference!!.summary = "当前版本" + Utils.getVersion(mContext)
        mLogoutPreference = findPreference(LOGOUT) as PreferenceScreen
        // Auto-lock stays greyed out while key RF is on, matching what the "useKey" branch in
        // onPreferenceChange does when the switch is turned on.
        if (mUseKeyPreference.isChecked) {
            mAutoLockPreference?.isEnabled = false
        }
        //添加是否为低版本通用单片机
        val strDeviceVersion = mSimpleIO.getString("deviceVersion")
        // With no stored "deviceVersion", both Bluetooth and key switches are forced off and
        // disabled, and auto-lock is enabled again.
        if (strDeviceVersion.isNullOrBlank()) {
            //非通用单片机,置灰
            mUseBluetooth.isEnabled = false
            mUseKeyPreference.isEnabled = false
            mUseBluetooth.isChecked = false
            mUseKeyPreference.isChecked = false
            mAutoLockPreference?.isEnabled = true // key RF is off now
        } else {
            val deviceVersion = strDeviceVersion!!.toFloat()
            // Example: a stored "3.0" parses to 3.0, which is below 3.01, so the switches are
            // locked off; "3.01" or "3.2" takes the else branch and enables them.
            if (deviceVersion < 3.01f) {
                //低版本通用单片机
                mUseBluetooth.isEnabled = false
                mUseKeyPreference.isEnabled = false
                mUseBluetooth.isChecked = false
                mUseKeyPreference.isChecked = false
                mAutoLockPreference?.isEnabled = true // key RF is off now
            } else {
                //高版本通用单片机
                mUseBluetooth.isEnabled = true
                mUseKeyPreference.isEnabled = true
            }
        }
        bindEvent()
    }

    private fun bindEvent() {
        mLockPushPreference?.onPreferenceChangeListener = this
        mAutoLockPreference?.onPreferenceChangeListener = this
        mAutoUnlockPreference?.onPreferenceChangeListener = this
        mSoundPreference?.onPreferenceChangeListener = this
        mVerifyUpdatePreference?.onPreferenceClickListener = this
        mLogoutPreference?.onPreferenceClickListener = this
        mNoNetPreference?.onPreferenceChangeListener = this
        mUseBluetooth.onPreferenceChangeListener = this
        mUseKeyPreference.onPreferenceChangeListener = this
    }

    /**
     * Android calls this before the new value is stored, so isChecked still holds the old state:
     * true means the user is switching it off. Returning true at the end lets the switch flip, and
     * a cancelled dialog then unchecks it again.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val key = preference.key
        if (key == AUTO_LOCK) {
            // Auto-lock is normally disabled while key RF is on, so this only passes the change
            // through without posting an event.
            if (mUseKeyPreference.isChecked) {
                return true
            }
            if (mAutoLockPreference?.isChecked!!) {
                EventBus.getDefault().post(AutoLockEvent(false))
                mLogRemoteUtil?.recordLog("settings 关闭离开自动上锁")
                return true
            }
            // Turning auto-lock on waits for the user to confirm in the dialog before posting the
            // event; the switch itself shows as on right away.
            mDialogManager!!.showOptionDialog(object : DialogManager.ConfirmBtnCLickListener {
                override fun onConfirm() {
                    EventBus.getDefault().post(AutoLockEvent(true))
                    mLogRemoteUtil?.recordLog("settings 开启离开自动上锁")
                }

                // Runs after this method has already returned true, so the switch is reset to off
                // by hand.
                override fun onCancel() {
                    mAutoLockPreference!!.isChecked = false
                }
            }, "注意事项", Html.fromHtml("您将开启离开时自动上锁。受不同手机型号影响，上锁距离会在3-15米内波动。<font color=\"#ff0000\"><tt>为了您的财产安全，请不要单纯依赖此功能用于锁车，仅用于防止忘记锁车。</tt>"), "取消", "开启")
        } else if (key == AUTO_UNLOCK) {
            // Same pattern as auto-lock: turning it off posts at once, while turning it on needs
            // the dialog's confirm.
            if (mAutoUnlockPreference?.isChecked!!) {
                EventBus.getDefault().post(AutoUnlockEvent(false))
                mLogRemoteUtil?.recordLog("settings 关闭靠近自动解锁")
                return true
            }
            mDialogManager!!.showOptionDialog(object : DialogManager.ConfirmBtnCLickListener {
                override fun onConfirm() {
                    EventBus.getDefault().post(AutoUnlockEvent(true))
                    mLogRemoteUtil?.recordLog("settings 开启靠近自动解锁")
                }

                override fun onCancel() {
                    mAutoUnlockPreference!!.isChecked = false
                }
            }, "注意事项", "开启后，靠近车辆时将自动解锁，请注意车内财产安全，需谨慎使用此功能", "取消", "开启")
        } else if (key == SOUND) {
            // The old state is inverted to get the new one: unchecked now means sound is being
            // turned on.
            if (!mSoundPreference?.isChecked!!) {
                EventBus.getDefault().post(CarSoundEvent(true))
                mLogRemoteUtil?.recordLog("settings 开启警报音")
            } else {
                EventBus.getDefault().post(CarSoundEvent(false))
                mLogRemoteUtil?.recordLog("settings 关闭警报音")
            }
        } else if (key == NO_NET) {
            // Only the local switch and a log entry change here; no event is posted for this
            // setting either way.
            if (!mNoNetPreference?.isChecked!!) {
                //显示dialog,提示风险
                mDialogManager?.showOptionDialog(object : DialogManager.ConfirmBtnCLickListener {
                    override fun onConfirm() {
                        mLogRemoteUtil?.recordLog("开启无网络使用")
                    }

                    override fun onCancel() {
                        mNoNetPreference?.isChecked = false
                    }
                }, "注意事项", "您已开启无网络时可用舒适进入。如果您的手机不慎丢失，无网络可能影响您成功挂失设备，威胁您的车辆财产安全。请谨慎开启此功能。", "取消", "开启")
            } else {
                mLogRemoteUtil?.recordLog("关闭无网络使用")
            }
        } else if (key == "useKey") {
            // Turning key RF on forces auto-lock off and disables it until key RF is turned off
            // again.
            if (!mUseKeyPreference.isChecked) {
                //点击,弹dialog
                EventBus.getDefault().post(UseKeyEvent(true))
                mDialogManager!!.showAlertDialog("提醒", "您已开启钥匙射频功能，为避免您使用离开自动落锁功能时，您将钥匙遗落在车上，造成安全隐患，离开落锁功能暂时关闭。如需开启，请先关闭钥匙射频功能。", "知道了")
                mAutoLockPreference?.let {
                    it.isChecked = false
                    it.isEnabled = false
                }
                // The auto-lock off event is posted half a second after UseKeyEvent, on the
                // timer's scheduler thread rather than the main thread; the subscription is not
                // kept.
                Observable.timer(500, TimeUnit.MILLISECONDS).subscribe { EventBus.getDefault().post(AutoLockEvent(false)) }
            } else {
                EventBus.getDefault().post(UseKeyEvent(false))
                // Only re-enables auto-lock; its checked state stays off until the user turns it
                // on again.
                mAutoLockPreference?.isEnabled = true
            }
        } else if (key == "useBluetooth") {
            // The posted value is the inverse of the old checked state, which is the state the
            // switch is moving to.
            if (!mUseBluetooth.isChecked) {
                //开启
                EventBus.getDefault().post(UseBluetoothEvent(true))
            } else {
                //关闭
                EventBus.getDefault().post(UseBluetoothEvent(false))
            }
        }
        // Every key, including unknown ones, accepts the change, so dialogs can only undo it
        // afterwards through onCancel.
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val key = preference.key
        if (key == LOGOUT) {
            logout()
        } else if (key == VERIFY_UPDATE) {
            // Asks the Bugly Beta module to check for an upgrade.
            Beta.checkUpgrade(true, false)
        }
        return true
    }

    /**
     * Logging out needs confirmation, and the presenter is only called when the network is up;
     * otherwise a short toast is shown and nothing changes.
     */
    private fun logout() {
        mDialogManager?.showOptionDialog(object : DialogManager.ConfirmBtnCLickListener {
            override fun onConfirm() {
                if (Utils.isNetworkAvailable(mContext)) {
                    mPresenter!!.logout()
                } else {
                    Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancel() {

            }
        }, R.string.logout_title, R.string.logout_body, R.string.cancel, R.string.confirm)
    }

    /**
     * Clears the stored login flag, token and key material, marks the status as disconnected and
     * broadcasts LogoutEvent before leaving the screen.
     */
    override fun logoutSuccess() {
        mSimpleIO.setBoolean("isLogin", false)
        mSimpleIO.remove("token")
        mSimpleIO.remove("blueKey")
        mSimpleIO.remove("license")
        mSimpleIO.remove("desKey")
        mSimpleIO.remove("vehicleFrameNo")
        // Stored status is reset so other screens reading it see a disconnected state after
        // logout.
        mSimpleIO.setInt("status", ConstantContainer.DISCONNECTED_STATUS)
        EventBus.getDefault().post(LogoutEvent())
        // the result can come in after the user left this screen: then there is none to leave
        val host = activity ?: return
        val loginIntent = Intent(mContext, LoginActivity::class.java)
        // The extra tells LoginActivity it was opened by a logout.
        loginIntent.putExtra("logout", ConstantContainer.LOGOUT)
        mLogRemoteUtil!!.recordLog("注销成功")
        startActivity(loginIntent)
        // The hosting activity is finished so back navigation cannot return to the signed-in
        // screens.
        host.finish()
    }

    override fun logoutFailed(msgResID: Int) {
        // The presenter passes a string resource id, not text.
        Toast.makeText(mContext, msgResID, Toast.LENGTH_SHORT).show()
    }

    override fun getToken(): String {
        // Supplies the presenter with the stored token for the logout request.
        return mSimpleIO.getString("token")
    }

    override fun showDialogProgress() {
        // The dialog is kept so hideDialogProgress can close it later.
        mLogoutDialog = mDialogManager!!.showCircleProgressDialog("请稍后")
    }

    override fun hideDialogProgress() {
        // Does nothing if no progress dialog was shown or it is already closed.
        mLogoutDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }

    /**
     * These keys must match the preference keys in R.xml.preference, since init casts each lookup
     * and onPreferenceChange compares against them.
     */
    companion object {

        val LOCK_PUSH = "lockPush"
        val LOGOUT = "logout"
        val AUTO_UNLOCK = "autoUnLock"
        val AUTO_LOCK = "autoLock"
        val SOUND = "sound"
        val VERIFY_UPDATE = "verifyUpdate"
        val NO_NET = "noNet"
    }
}
