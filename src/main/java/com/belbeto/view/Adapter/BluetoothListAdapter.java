/*
 * RecyclerView adapter that lists scanned devices with their name and a distance estimated from
 * signal strength. Each bound row fades in with a delay that grows with its position. A tap
 * reports the row's position, view and progress bar to the registered listener. The device list is
 * held by reference, so the caller must notify the adapter after changing it.
 */
package com.belbeto.view.Adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbeto.R;
import com.belbeto.entity.BluetoothDevice;

import java.text.DecimalFormat;
import java.util.List;

public class BluetoothListAdapter extends RecyclerView.Adapter<BluetoothListAdapter.ViewHolder> {

    private List<BluetoothDevice> mDevices;
    private LayoutInflater mInflater;
    private onClickListener mListener;

    public void setOnClickListener(onClickListener clickListener) {
        mListener = clickListener;
    }

    public BluetoothListAdapter(List<BluetoothDevice> devices, Context context) {
        mDevices = devices;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public BluetoothListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the row's root element are not applied.
        View view = mInflater.inflate(R.layout.bluetooth_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Reads getLayoutPosition at tap time rather than the bound position, so the reported
        // index stays right after rows move. The listener is checked then too, so it can be set
        // after binding.
        holder.mBluetoothItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mListener != null) {
                    mListener.onClick(position, v, holder.mProgressBar);
                }
            }
        });
        bindAnimation(holder.mBluetoothItem, position);
        // A null or empty device name shows "Unknown".
        if (mDevices.get(position).getDevice().getName() == null ||
                mDevices.get(position).getDevice().getName().contentEquals("")) {
            holder.mDeviceNameText.setText("Unknown");
        } else {
            holder.mDeviceNameText.setText(mDevices.get(position).getDevice().getName());
        }
        holder.mDistanceText.setText(rssi2distance(mDevices.get(position).getRssi()) + "米");
    }

    //rssi->distance
    private String rssi2distance(int rssi) {
        int iRssi = Math.abs(rssi);
        float power = (float) ((iRssi - 80) / 20.0);
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format((float) Math.pow(10, power));
    }

    /**
     * Fades from half to full opacity and moves translationY back to 0 from its current value,
     * with an overshoot bounce over 200 ms. The start delay is position * 100 ms, so row 3 waits
     * 300 ms and row 20 waits 2 s.
     */
    private void bindAnimation(RelativeLayout view, int position) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "translationY", 0f);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(200);
        set.playTogether(alpha, y);
        set.setStartDelay(position * 100);
        set.start();
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * Looks up the four row views by id once, so binding only sets text and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mDeviceNameText;
        TextView mDistanceText;
        RelativeLayout mBluetoothItem;
        ProgressBar mProgressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            mDeviceNameText = (TextView) itemView.findViewById(R.id.DeviceNameText);
            mDistanceText = (TextView) itemView.findViewById(R.id.DistanceText);
            mBluetoothItem = (RelativeLayout) itemView.findViewById(R.id.BluetoothItem);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.ProgressBar);
        }
    }

    /**
     * 列表项点击回调函数
     */
    public interface onClickListener {
        /**
         * pBar is the tapped row's own progress bar, passed so the receiver can show activity on
         * that row.
         */
        void onClick(int position, View view, ProgressBar pBar);
    }

}
