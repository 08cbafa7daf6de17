/*
 * Supplies the DES key that the Biz classes use to encrypt request values, caching it in
 * QuickSimpleIO under "desKey". When no key is stored, it asks the init.do endpoint, saves the key
 * and passes it on the main thread. When a key is stored, the listener is called at once on the
 * calling thread and no request is made.
 */
package com.belbeto.biz.impl;

import com.belbeto.entity.DesKey;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.ApiException;
import com.belbeto.tools.QuickSimpleIO;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DesKeyManager {

    /**
     * Hands the key to the listener; when it can't be had, the caller's subscriber gets the error.
     */
    protected static void getDesKey(final Subscriber<?> caller, final OnDesKeyListener listener) {
        final QuickSimpleIO simpleIO = QuickSimpleIO.getInstance();
        // Once stored, the key is reused for every later call; this method never replaces or
        // clears it.
        if (simpleIO.getString("desKey") == null) {
            RetrofitManager.getInstance().getService().getDesKey()
                    .map(new DesKeyFunc<DesKey>())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DesKey>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Only onError is forwarded, and the listener is not called, so the
                            // caller's own request never starts.
                            caller.onError(e);
                        }

                        @Override
                        public void onNext(DesKey desKey) {
                            // Stored before the listener runs, so calls made from inside the
                            // listener already find the cached key.
                            simpleIO.setString("desKey", desKey.getDesKey());
                            listener.onDesKeyGet(desKey.getDesKey());
                        }
                    });
        } else {
            listener.onDesKeyGet(simpleIO.getString("desKey"));
        }
    }

    public interface OnDesKeyListener {
        void onDesKeyGet(String desKey);
    }

    private static class DesKeyFunc<T> implements Func1<HttpResult<T>, T> {

        @Override
        public T call(HttpResult<T> httpResult) {
            // A non-success response becomes an ApiException, which reaches onError above instead
            // of onNext.
            if (!httpResult.isSuccess()) {
                throw new ApiException(httpResult.isSuccess());
            }
            return httpResult.getData();
        }
    }

}
