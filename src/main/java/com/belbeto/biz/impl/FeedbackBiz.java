/*
 * Sends user feedback and the app's log file to the server. Both methods obtain the DES key
 * through DesKeyManager, encrypt token and encyStr, call NetService on the io scheduler and
 * deliver the response's resp value as an Integer on the main thread. An error while fetching the
 * key reaches the subscriber's onError.
 */
package com.belbeto.biz.impl;

import android.os.Environment;
import android.util.Log;

import com.belbeto.biz.api.IFeedbackBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedbackBiz implements IFeedbackBiz {
    private NetService mNetService = RetrofitManager.getInstance().getService();

    @Override
    public void commitFeedback(final Subscriber<Integer> subscriber,
                               final String token, final String stamp,
                               final String encyStr, final String contactMethod, final String content) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);

                // contactMethod and content are sent as plain query values, without encryption.
                mNetService.commitFeedback(desToken, stamp, desEncyStr, contactMethod, content)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                return new Integer(httpResult.getResp());
                            }
                        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
            }
        });

    }

    @Override
    public void postLogFile(final Subscriber<Integer> subscriber, final String token, final String stamp, final String encyStr) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                // The log is always read from belbeto/belbeto_log.txt under the external storage
                // root; no other file is sent.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "belbeto" + File.separator + "belbeto_log.txt");
                // OkHttp opens the file only when it writes the request, so a missing or
                // unreadable log shows up as an error on the subscriber rather than here.
                RequestBody fileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                Log.d("FeedbackBiz", file.getName());
                // The multipart field is named "file" and carries the log's own file name.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
                mNetService.postLogFile(desToken, stamp, desEncyStr, filePart)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                return new Integer(httpResult.getResp());
                            }
                        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
            }
        });
    }

}
