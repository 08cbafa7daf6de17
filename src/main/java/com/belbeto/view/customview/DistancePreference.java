/*
 * Settings preference row that lets the user pick a search signal-strength threshold on a discrete
 * seek bar. onCreateView inflates the custom layout, restores the value saved under RSSI through
 * the QuickSimpleIO singleton, then bindEvent wires the help button and the seek bar. Each seek
 * bar change updates the label and indicator text, writes the value back under the same key and
 * posts an RssiSetEvent on the default EventBus so other listeners can react.
 */
package com.belbeto.view.customview;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbeto.R;
import com.belbeto.event.RssiSetEvent;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.QuickSimpleIO;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.EventBus;

/**
 * description: 搜索距离设置控件
 */
public class DistancePreference extends Preference {

    private ImageButton mHelpBtn;
    private DiscreteSeekBar mSeekBar;
    private TextView mRssiText;
    public static final String RSSI = "rssi";
    /**
     * Kept for the inflater lookup and for building the help dialog inside the click listener.
     */
    private Context mContext;
    private QuickSimpleIO mSimpleIO;

    public DistancePreference(Context context) {
        this(context, null);
    }

    public DistancePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater)
        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.distance_layout, null);
        mHelpBtn = (ImageButton) layout.findViewById(R.id.mHelpBtn);
        mSeekBar = (DiscreteSeekBar) layout.findViewById(R.id.mSeekBar);
        mRssiText = (TextView) layout.findViewById(R.id.mRssiText);
        mSimpleIO = QuickSimpleIO.getInstance();
        int rssi = mSimpleIO.getInt(RSSI);
        // A stored 0 skips the restore, leaving the label and seek bar at their layout defaults;
        // 101 gets the no-limit label instead of a number.
        if (rssi !=0) {
            if (rssi == 101) {
                mRssiText.setText("信号强度不限");
            }else {
                mRssiText.setText("信号强度"+rssi);
            }
            mSeekBar.setProgress(rssi);
        }

        // Listeners are attached only after setProgress, so restoring the saved value does not
        // save it again or post an RssiSetEvent.
        bindEvent();
        return layout;
    }
    private void bindEvent() {
        mHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager manager = new DialogManager(mContext);
                manager.showAlertDialog(R.string.distance_title,R.string.distance_help,R.string.see);
            }
        });
        mSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Runs on every change whatever fromUser is. Example: 80 puts the number in the
                // label and the recommended marker on the indicator, 101 replaces both with the
                // no-limit text, and any other value shows its number in both; the value is then
                // saved and broadcast.
                mRssiText.setText("信号强度"+value);

                if (value <85){
                    if (value ==80) {
                        mSeekBar.setIndicatorFormatter("推荐");
                    }else {
                        mSeekBar.setIndicatorFormatter(""+value);
                    }

                } else {
                    if (value == 101) {
                        mRssiText.setText("信号强度不限");
                        mSeekBar.setIndicatorFormatter("不限");
                    } else {
                        mSeekBar.setIndicatorFormatter(""+value);
                    }
                }
                mSimpleIO.setInt(RSSI, value);
                EventBus.getDefault().post(new RssiSetEvent(value));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }
}
