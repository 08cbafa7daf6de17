/*
 * A RelativeLayout that builds its own icon and label and works as a toggle. A click anywhere on
 * the layout flips isChecked, swaps the icon between the remember and not-remember mipmaps, and
 * passes the new state to the listener if one is set. setChecked changes state and icon without
 * notifying the listener. The constructor order matters: initView creates both children,
 * locationView then adds them, and bindEvent wires the click last.
 */
package com.belbeto.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbeto.R;
import com.belbeto.tools.Utils;

public class CheckBox extends RelativeLayout {
    private ImageView mImageView;
    private TextView mTextView;
    private boolean isChecked;
    /**
     * May stay null; both click branches check it before calling.
     */
    private onCheckedChangeListener mListener;

    public void setOnCheckedChangeListener(onCheckedChangeListener listener) {
        this.mListener = listener;
    }

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        locationView();
        bindEvent();
    }

    private void locationView() {
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        imgParams.addRule(CENTER_VERTICAL);
        addView(mImageView, imgParams);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 8 dp gap is added again in onMeasure, so the measured width covers both children
        // plus the gap.
        textParams.leftMargin = (int) Utils.dp2px(8, getResources().getDisplayMetrics());
        textParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        textParams.addRule(CENTER_VERTICAL);
        addView(mTextView, textParams);
    }

    private void initView(Context context) {
        mImageView = new ImageView(context);
        // Starts with the unchecked icon, matching isChecked's default of false.
        mImageView.setBackgroundResource(R.mipmap.icon_password_notremember);
        mTextView = new TextView(context);
        mTextView.setText("记住密码");
        mTextView.setTextColor(getResources().getColor(R.color.hintAndLine));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs the RelativeLayout pass first; the size set below replaces its
        // result with one built only from the children. For example, an icon 40 px wide and 30
        // high, a label 100 px wide and 20 high, and a dp2px result of 16 give 156 × 30.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(mImageView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mTextView, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension((int) (mImageView.getMeasuredWidth() + mTextView.getMeasuredWidth() + Utils.dp2px(8, getResources().getDisplayMetrics())),
                Math.max(mImageView.getMeasuredHeight(), mTextView.getMeasuredHeight()));
    }

    /**
     * 设置默认是否开启记住密码
     */
    public void setChecked(boolean isChecked) {
        // Unlike a click, this never calls the listener, so setting an initial state does not fire
        // a change event.
        if (isChecked) {
            mImageView.setBackgroundResource(R.mipmap.icon_password_remember);
        } else {
            mImageView.setBackgroundResource(R.mipmap.icon_password_notremember);
        }
        this.isChecked = isChecked;
    }

    /**
     * 绑定点击事件
     */
    private void bindEvent() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inverts the current state, so two clicks bring the icon and state
                // back to where they started.
                if (!isChecked) {
                    mImageView.setBackgroundResource(R.mipmap.icon_password_remember);
                    isChecked = true;
                    if (mListener != null) {
                        mListener.onCheckedChange(isChecked);
                    }
                } else {
                    mImageView.setBackgroundResource(R.mipmap.icon_password_notremember);
                    isChecked = false;
                    if (mListener != null) {
                        mListener.onCheckedChange(isChecked);
                    }
                }
            }
        });
    }

    public interface onCheckedChangeListener {
        void onCheckedChange(boolean isChecked);
    }
}
