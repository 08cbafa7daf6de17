/*
 * Shows the app version, opens the agreement screen and drives an in-app update. A tap on the
 * version row shows a spinner and asks UpdatePresenter to check, and the presenter answers through
 * the IUpdateView callbacks. Those callbacks replace the spinner with an upgrade prompt and then a
 * horizontal progress dialog while downloadUpdate runs. Both dialogs are kept in the one field
 * mProgressDialog, and isCancelDownload carries the user's cancel from the progress dialog to the
 * step that runs when the download finishes.
 */
package com.belbeto.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.belbeto.presenter.UpdatePresenter;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.QuickOkIo;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.IUpdateView;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements IUpdateView{

    @Bind(R.id.Toolbar)
    Toolbar mToolbar;
    @Bind(R.id.VersionItem)
    RelativeLayout mVersionItem;
    @Bind(R.id.AccordItem)
    RelativeLayout mAccordItem;
    @Bind(R.id.VersionText)
    TextView mVersionText;
    private UpdatePresenter mUpdatePresenter;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the user cancels the download dialog, then read and reset to false in
     * downloadSuccess, so one cancel only stops the install of the download it was set for.
     */
    private boolean isCancelDownload;
    private DialogManager mDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding has to follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        mVersionText.setText(Utils.getVersion(this));
        // The presenter takes this activity as its view and calls back into the IUpdateView
        // methods below.
        mUpdatePresenter=new UpdatePresenter(this);
        mDialogManager=new DialogManager(this);
        //监听事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick({R.id.VersionItem, R.id.AccordItem})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.VersionItem:
                // The spinner is stored so that checkUpdateSuccess or checkUpdateFailed can
                // dismiss it.
                mProgressDialog=mDialogManager.showCircleProgressDialog("检查更新中...");
                mUpdatePresenter.checkUpdate();
                break;
            case R.id.AccordItem:
                startActivity(new Intent(this,AccordActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public int getVersionCode() {
        // Supplies the installed version code to the presenter through IUpdateView.
        return Utils.getVersionCode(this);
    }

    /**
     * 检查更新返回处理
     * @param hasNewVersion
     * @param versionDesc
     */
    @Override
    public void checkUpdateSuccess(boolean hasNewVersion,String versionDesc){
        // Closes the spinner opened in onClick, so this callback relies on that dialog having been
        // shown first.
        mProgressDialog.dismiss();
        if(hasNewVersion){
            //有的话提示框显示更新
            mDialogManager.showOptionDialog(new DialogManager.ConfirmBtnCLickListener() {
                @Override
                public void onConfirm() {
                    mUpdatePresenter.downloadUpdate();
                    // The horizontal dialog takes the spinner's place in mProgressDialog and
                    // starts at 0, so downloading can advance it and downloadSuccess can close it.
                    // Cancelling it only records the choice in isCancelDownload.
                    mProgressDialog = mDialogManager.showHorizontalDialog(0, new DialogManager.ConfirmBtnCLickListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {
                            isCancelDownload = true;
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            }, "舒适进入新版本升级啦!", versionDesc, "取消", "立刻升级");
        }else{
            Toast.makeText(this,"已经是最新版本",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void checkUpdateFailed() {
        mProgressDialog.dismiss();
        Log.d("MainActivity","检查更新失败");
        Toast.makeText(this,"检查更新失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void downloading(final int progress)  {
        // runOnUiThread lets the presenter report from a background thread while the dialog is
        // only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is applied only while the dialog is showing, so values that arrive
                // after a cancel or dismissal are ignored.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * 下载成功
     */
    @Override
    public void downloadSuccess()  {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog closes and the installer opens 500 ms after the download reports
                // success.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // After a cancel the file is not opened, and the flag is then reset so the
                        // next download behaves normally.
                        if (!isCancelDownload) {
                            Toast.makeText(AboutActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                            // Hands the downloaded file at QuickOkIo.APK_FILE to Utils.openApk.
                            Utils.openApk(AboutActivity.this, QuickOkIo.APK_FILE);
                        }
                        isCancelDownload = false;
                    }
                }, 500);
            }
        });
    }

    @Override
    public void downloadFailed()  {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the progress dialog if it is still open. The failure toast is shown even
                // if the user had cancelled.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(AboutActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
