/*
 * Lazily created singleton that writes two files in a "belbeto" folder on external storage: an
 * appended, time-stamped log and the update APK. Each write runs on a new thread. Log writes lock
 * on the class, so lines from concurrent calls do not interleave. APK writes report their outcome
 * through DownloadListener from that background thread.
 */
package com.belbeto.tools;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okio.BufferedSink;
import okio.Okio;

public class QuickOkIo {

    private static QuickOkIo mInstance;
    private File mLogFile;
    /**
     * Public and static so other code can find the saved APK without the instance. Nothing here
     * creates the "belbeto" directory.
     */
    public static final File APK_FILE=new File(Environment.getExternalStorageDirectory() +
            File.separator + "belbeto" + File.separator + "belbeto.apk");

    private QuickOkIo() {
        mLogFile = new File(Environment.getExternalStorageDirectory() +
                File.separator + "belbeto" + File.separator + "belbeto_log.txt");
    }

    public static QuickOkIo getInstance() {
        if (mInstance == null) {
            synchronized (QuickOkIo.class) {
                if (mInstance == null) {
                    mInstance = new QuickOkIo();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call starts its own thread, so lines can reach the file in a different order from the
     * calls.
     */
    public void writeLog(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (QuickOkIo.class){
                BufferedSink bufferedSink=null;
                try {
                    bufferedSink=Okio.buffer(Okio.appendingSink(mLogFile));
                    // The pattern gives year, month, day, 24-hour time and the weekday name in the
                    // default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 E");
                    bufferedSink.writeUtf8("时间:" + dateFormat.format(new Date()) + "," + msg + "\n");
                    bufferedSink.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    closeIO(bufferedSink);
                }
                }
            }
        }).start();
    }

    /** Writes the APK on its own thread and tells the listener when it is written or failed. */
    public void writeUpdateApk(final byte[] apkBytes, final DownloadListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedOutputStream bos=null;
                try {
                    // The stream is opened without append, so each update overwrites any earlier
                    // APK.
                    bos=new BufferedOutputStream(new FileOutputStream(APK_FILE));
                    bos.write(apkBytes,0,apkBytes.length);
                    bos.flush();
                    // Called once, on the background thread, with progress equal to total and done
                    // true. Listeners that touch the UI must switch threads themselves.
                    listener.onProgress(apkBytes.length, apkBytes.length, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The listener must be non-null, since both the success and failure paths call
                    // it.
                    listener.onDownloadFailed(e);
                }  catch (IOException e) {
                    e.printStackTrace();
                    listener.onDownloadFailed(e);
                }finally {
                    closeIO(bos);
                }

            }
        }).start();
    }

    /**
     * Accepts null so the finally blocks work when opening the stream failed. Close errors are
     * printed and swallowed.
     */
    private void closeIO(Closeable closeable){
        if(closeable!=null){
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
