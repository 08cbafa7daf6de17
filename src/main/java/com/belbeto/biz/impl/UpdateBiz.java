/*
 * Checks for and downloads app updates. checkUpdate asks the server for version info through the
 * shared NetService, turns a failed result into an ApiException and delivers the Version on the
 * main thread. downloadUpdate runs on its own thread and fetches the package synchronously into
 * memory. It reports progress to the listener, checks the byte count and hands the bytes to
 * QuickOkIo to write. Exceptions on that path are caught and passed to listener.onDownloadFailed.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.IUpdateBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.entity.Version;
import com.belbeto.tools.ApiException;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DownloadListener;
import com.belbeto.tools.QuickOkIo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateBiz implements IUpdateBiz {
    private NetService mNetService;

    public UpdateBiz() {
        mNetService = RetrofitManager.getInstance().getService();
    }

    /**
     * 检查服务器上的版本信息,结果在主线程回调
     */
    @Override
    public void checkUpdate(Subscriber<Version> subscriber) {
        // Work runs on the IO scheduler and results are observed on the main thread, so subscriber
        // callbacks may touch views. An ApiException thrown inside map reaches subscriber.onError.
        mNetService.checkVersion()
                .map(new Func1<HttpResult<Version>, Version>() {
                    @Override
                    public Version call(HttpResult<Version> httpResult) {
                        // Same rule as DesKeyManager's DesKeyFunc: a result that is not
                        // successful becomes an error.
                        if (!httpResult.isSuccess()) {
                            throw new ApiException(httpResult.isSuccess());
                        }
                        return httpResult.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 下载新版本安装包,在子线程中执行,进度通过 listener 回调(回调也在子线程)
     */
    @Override
    public void downloadUpdate(final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                ByteArrayOutputStream bos = null;
                try {
                    // execute() blocks until the response arrives, which is why this runs on a new
                    // Thread rather than on the caller's thread.
                    Response<ResponseBody> response = mNetService.download(ConstantContainer.UPDATE_URL).execute();
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new ApiException("下载失败,响应码" + response.code());
                    }
                    // OkHttp gives -1 when the length is unknown. In that case the buffer starts
                    // at 8192 bytes and grows, no progress is reported and the length check below
                    // is skipped.
                    long total = body.contentLength();
                    is = body.byteStream();
                    bos = new ByteArrayOutputStream(total > 0 ? (int) total : 8192);
                    byte[] buffer = new byte[8192];
                    long progress = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        progress += len;
                        // Progress is only reported while the length is known, and only when the
                        // percentage changes; the final report below carries done = true.
                        if (total > 0 && progress < total) {
                            // Example with total 20000: the first read of 8192 gives 40 and is
                            // reported, and the next read reaching 16384 gives 81 and is reported.
                            // The last read reaching 20000 fails progress < total, so it is not
                            // reported here.
                            int percent = (int) (progress * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.onProgress(progress, total, false);
                            }
                        }
                    }
                    byte[] apk = bos.toByteArray();
                    if (apk.length == 0) {
                        throw new IOException("安装包为空");
                    }
                    // A body with a known length that ended early, for example 15000 of 20000
                    // bytes, is rejected rather than saved.
                    if (total > 0 && apk.length != total) {
                        throw new IOException("下载不完整:" + apk.length + "/" + total);
                    }
                    //保存安装包
                    File dir = QuickOkIo.APK_FILE.getParentFile();
                    // The parent folder of APK_FILE is created first so the write does not hit a
                    // missing directory.
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    QuickOkIo.getInstance().writeUpdateApk(apk, listener);
                } catch (Exception e) {
                    // Request, read, length and write failures all land here. The listener is
                    // called on this worker thread, not the main thread.
                    listener.onDownloadFailed(e);
                } finally {
                    // Streams close whether the download succeeded or failed. closeIO ignores
                    // null, so a failure before the streams were opened is handled.
                    closeIO(is);
                    closeIO(bos);
                }
            }
        }).start();
    }

    private void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
