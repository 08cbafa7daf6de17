/*
 * onCreate finds the views, wires the toolbar and WebView callbacks and starts loading the page.
 * onResume and onPause report the screen to MobclickAgent analytics as a pair. onDestroy tears the
 * WebView down before the Activity itself is destroyed.
 */
package com.belbeto.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belbeto.R;
import com.belbeto.tools.ConstantContainer;
import com.umeng.analytics.MobclickAgent;

/**
 * The user agreement: a WebView on ConstantContainer.ACCORD_URL under a Toolbar whose back arrow
 * closes the screen. Links stay inside the WebView; the back key goes back in its history first.
 * Views are looked up with findViewById: this screen has no committed ButterKnife binder.
 */
public class AccordActivity extends BaseActivity {

    private Toolbar mToolbar;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accord);
        mToolbar = (Toolbar) findViewById(R.id.Toolbar);
        mWebView = (WebView) findViewById(R.id.WebView);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100. The bar shows it while loading, for example 60
                // shows the bar at 60%, and is hidden once it reaches 100.
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        mWebView.loadUrl(ConstantContainer.ACCORD_URL);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair so the time spent on this screen
        // is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView is detached from its parent before destroy, so
        // destroy runs on a WebView that is no longer in the view tree. super.onDestroy runs last.
        mWebView.stopLoading();
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
