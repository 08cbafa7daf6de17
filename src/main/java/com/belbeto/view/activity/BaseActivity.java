/*
 * Base class for the app's activities that records the display width and height in pixels on
 * creation, for subclasses to read.
 */
package com.belbeto.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Package-private so that subclasses in this package can read them. They hold values once
     * super.onCreate has returned.
     */
    int screenWidth,screenHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScreenPixel();
    }

    /**
     * 设置屏幕高宽
     */
    private void getScreenPixel(){
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metric);
        screenWidth=metric.widthPixels;
        screenHeight=metric.heightPixels;
    }
}
