/*
 * Declares a version check that emits a Version and an update download that reports through a
 * DownloadListener.
 */
package com.belbeto.biz.api;

import com.belbeto.entity.Version;
import com.belbeto.tools.DownloadListener;

import rx.Subscriber;

public interface IUpdateBiz {

    void checkUpdate(Subscriber<Version> subscriber);

    void downloadUpdate(DownloadListener listener);
}
