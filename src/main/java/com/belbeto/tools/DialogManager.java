/*
 * Builds and shows the app's dialogs from one Context: one-button alerts, two-button choice
 * dialogs that report through ConfirmBtnCLickListener, and spinner or 0-100 horizontal progress
 * dialogs. The int overloads resolve string resources and delegate to the String versions, so the
 * behavior lives in those. Methods that return a dialog leave dismissing it to the caller.
 */
package com.belbeto.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 对话框管理:提示框,选择框,圆形和水平进度框
 */
public class DialogManager {

    /**
     * Used both to build dialogs and to resolve strings. It needs to be an Activity context,
     * because showing a dialog needs a window.
     */
    private Context mContext;

    public DialogManager(Context context) {
        mContext = context;
    }

    /**
     * 只有一个按钮的提示框,点击按钮关闭
     */
    public AlertDialog showAlertDialog(int titleId, int messageId, int btnTextId) {
        return showAlertDialog(mContext.getString(titleId), mContext.getString(messageId),
                mContext.getString(btnTextId));
    }

    public AlertDialog showAlertDialog(String title, String message, String btnText) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnText, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * 无标题的选择框:右边(确认)按钮回调 onConfirm,左边(取消)按钮回调 onCancel
     */
    public void showOptionDialog(ConfirmBtnCLickListener listener, int messageId,
                                 int cancelTextId, int confirmTextId) {
        // Passes a null title, which the String overload treats as no title.
        showOptionDialog(listener, null, mContext.getString(messageId),
                mContext.getString(cancelTextId), mContext.getString(confirmTextId));
    }

    public void showOptionDialog(ConfirmBtnCLickListener listener, int titleId, int messageId,
                                 int cancelTextId, int confirmTextId) {
        showOptionDialog(listener, mContext.getString(titleId), mContext.getString(messageId),
                mContext.getString(cancelTextId), mContext.getString(confirmTextId));
    }

    public void showOptionDialog(final ConfirmBtnCLickListener listener, String title,
                                 CharSequence message, String cancelText, String confirmText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (title != null) {
            builder.setTitle(title);
        }
        // Not cancelable, so exactly one of onConfirm and onCancel is called.
        AlertDialog dialog = builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; in that case the buttons only close the
                        // dialog.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 圆形进度框,创建后已显示
     */
    public ProgressDialog showCircleProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        // Only outside touches are blocked here. The back key can still cancel this dialog because
        // setCancelable is left unchanged.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 水平进度框(0-100),创建后已显示;"取消"按钮关闭对话框并回调 onCancel
     */
    public ProgressDialog showHorizontalDialog(int progress, final ConfirmBtnCLickListener listener) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("正在下载");
        // The caller updates progress on the returned dialog in percent, from 0 to 100.
        dialog.setMax(100);
        dialog.setProgress(progress);
        // The back key and outside touches are both disabled, so the Cancel button is the only way
        // the user can close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the callback, so the listener sees it already
                // closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 选择框按钮回调
     */
    public interface ConfirmBtnCLickListener {
        /**
         * Called on the main thread when the positive (confirm) button is tapped.
         */
        void onConfirm();

        void onCancel();
    }
}
