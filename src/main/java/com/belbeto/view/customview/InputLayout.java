/*
 * A FrameLayout that lays a clear button at the right edge over an EditText taken from its second
 * child. The button shows only while the field is focused and holds text, and clicking it empties
 * the field. Setup is split across calls: the constructor adds the button, and the first onLayout
 * finds the EditText, reserves room for the button and binds events, because XML children exist
 * only after construction. Focus changes of the EditText go to the listener passed to
 * setOnFocusChangeListener.
 */
package com.belbeto.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belbeto.R;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.functions.Action1;

public class InputLayout extends FrameLayout {
    private ImageButton mButton;
    private EditText mEditText;

    private OnFocusChangeListener mListener;

    public InputLayout(Context context) {
        this(context, null);
    }

    /**
     * The parameter is the nested OnFocusChangeListener, so this overloads View's method rather
     * than overriding it; the listener hears the EditText's focus, not the layout's.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.mListener = listener;
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        locationView();
    }

    private void initView(Context context) {
        mButton = new ImageButton(context);
        mButton.setBackgroundResource(R.mipmap.icon_delete);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The button is measured against the same specs so its measured width is ready for the
        // margin set in onLayout.
        measureChild(mButton, widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Set up once: setLayoutParams asks for another layout pass.
        if (mEditText != null) {
            return;
        }
        // Index 0 is the button added in the constructor, so the first child declared in XML lands
        // at index 1; a non-EditText there throws ClassCastException.
        mEditText = (EditText) getChildAt(1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        // The right margin equals the button's width so the text stops before the button; a 48 px
        // button leaves the last 48 px free.
        params.rightMargin = mButton.getMeasuredWidth();
        mEditText.setLayoutParams(params);
        bindEvent();
    }

    private void bindEvent() {
        // RxTextView emits the current text on subscribe, so the button's state is set as soon as
        // this is bound.
        RxTextView.textChanges(mEditText)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // Both tests are needed: text set while the field is unfocused keeps the
                        // button hidden.
                        if (!mEditText.getText().toString().equals("") && mEditText.isFocused()) {
                            mButton.setVisibility(VISIBLE);
                        } else {
                            mButton.setVisibility(INVISIBLE);
                        }
                    }
                });
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The outside listener is told before the button's visibility changes.
                if (mListener != null) {
                    mListener.onFocusChange(v, hasFocus);
                }
                // On gaining focus the button appears only if text is already present; an empty
                // field keeps it hidden.
                if (hasFocus) {
                    if (!mEditText.getText().toString().equals("")) {
                        mButton.setVisibility(VISIBLE);
                    } else {
                        mButton.setVisibility(INVISIBLE);
                    }
                } else { // 失去焦点的时候引藏ImageView
                    Log.d("InputLayout", "失去焦点");
                    mButton.setVisibility(INVISIBLE);
                }
            }
        });
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires textChanges, which hides the button again.
                mEditText.setText("");
            }
        });
    }

    private void locationView() {
        // Gravity.RIGHT pins the button to the right edge; INVISIBLE rather than removing it keeps
        // it in layout while hidden.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        addView(mButton, params);
        mButton.setVisibility(INVISIBLE);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

}
