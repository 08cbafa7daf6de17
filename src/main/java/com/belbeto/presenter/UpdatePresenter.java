/*
 * Checks for a newer app version and downloads it. checkUpdate compares the server's version with
 * the installed version code and tells the view whether an update exists, along with its content
 * text. downloadUpdate passes download progress to the view as a percentage and signals success or
 * failure through a DownloadListener.
 */
package com.belbeto.presenter;

import android.util.Log;

import com.belbeto.biz.api.IUpdateBiz;
import com.belbeto.biz.impl.UpdateBiz;
import com.belbeto.entity.Version;
import com.belbeto.tools.DownloadListener;
import com.belbeto.view.api.IUpdateView;

import rx.Subscriber;

public class UpdatePresenter {
    private IUpdateView mUpdateView;
    private IUpdateBiz mUpdateBiz;

    public UpdatePresenter(IUpdateView view) {
        this.mUpdateView = view;
        this.mUpdateBiz = new UpdateBiz();
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        mUpdateBiz.checkUpdate(new Subscriber<Version>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mUpdateView.checkUpdateFailed();
                // Drops the subscription after reporting the failure, so no further events reach
                // this subscriber.
                unsubscribe();
            }

            @Override
            public void onNext(Version version) {
                // Only a strictly greater server version counts: 5 against 4 reports an update,
                // while 4 against 4 does not. Content is passed only in the update case.
                if (new Integer(version.getVersion()) > mUpdateView.getVersionCode()) {
                    mUpdateView.checkUpdateSuccess(true, version.getContent());
                } else {
                    mUpdateView.checkUpdateSuccess(false, null);
                }
            }
        });
    }

    public void downloadUpdate() {
        mUpdateBiz.downloadUpdate(new DownloadListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                // The percentage is truncated: 512 of 2048 gives 25. With a total of 0, the float
                // division gives NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
                int value = (int) ((progress / (float) total) * 100);
                Log.d("UpdatePresenter", "value:" + value);
                mUpdateView.downloading(value);
                // Success needs both the byte count to reach the total and the done flag to be
                // set.
                if (progress == total && done) {
                    mUpdateView.downloadSuccess();
                }
            }

            @Override
            public void onDownloadFailed(Throwable e) {
                e.printStackTrace();
                mUpdateView.downloadFailed();
            }
        });
    }
}
