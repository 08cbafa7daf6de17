/*
 * Callbacks that report the progress or failure of saving a download.
 */
package com.belbeto.tools;

public interface DownloadListener {
    void onProgress(long progress, long total, boolean done);

    void onDownloadFailed(Throwable e);
}
