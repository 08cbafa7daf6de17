/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions (tbruyelle/RxPermissions 0.7-0.9, not
 * served by any registry): only the members this app calls (MyApplication, MainActivity):
 * getInstance(Context) and request(String...).
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Answers whether the app holds runtime permissions, as an Observable.
 *
 * <p>The real library shows the system permission dialog and emits the user's answer later on the
 * main thread. This stand-in shows no dialog: the answer is what the phone grants at the moment
 * the request is served, and the check itself runs on the main thread, so a permission the user
 * (or a test acting as the user) grants before the main looper runs is counted.
 */
public class RxPermissions {

    private static RxPermissions sSingleton;

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    /** One instance for the process, bound to the application context. */
    public static synchronized RxPermissions getInstance(Context context) {
        if (sSingleton == null) {
            Context app = context.getApplicationContext();
            sSingleton = new RxPermissions(app != null ? app : context);
        }
        return sSingleton;
    }

    /**
     * Emits once, on the Android main thread, {@code true} when every permission asked is
     * granted and {@code false} otherwise, then completes.
     */
    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one permission");
        }
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allGranted(permissions);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private boolean allGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
