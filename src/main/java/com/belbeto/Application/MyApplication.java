/*
 * Prepares the process at startup: creates the QuickSimpleIO store named "belbeto_sp", then
 * requests phone-state and external-storage permissions and, depending on the answer, either sets
 * the analytics scenario type or ends the process.
 */
package com.belbeto.Application;

import android.Manifest;
import android.app.Application;

import com.belbeto.tools.QuickSimpleIO;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        QuickSimpleIO.getInstance().createSimpleIo(this, "belbeto_sp");
        RxPermissions.getInstance(this)
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // RxPermissions emits one Boolean for the whole request, true only when
                        // both permissions are granted, so refusing either one leads to
                        // System.exit(0).
                        if (granted) {
                            MobclickAgent.setScenarioType(MyApplication.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
                        } else {
                            System.exit(0);
                        }
                    }
                });
    }
}
