/*
 * Shows a list of UserControlLog entries in a RecyclerView, one row per entry, with sticky date
 * headers. Row and header holders are inflated from their own layouts and bound from the same
 * mDatas list by position. A row's header id is its date value, so the sticky header library
 * groups rows whose date matches their neighbour's under one header. This grouping only works if
 * the list is ordered by date.
 */
package com.belbeto.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belbeto.R
import com.belbeto.orm.entity.UserControlLog
import com.belbeto.tools.Utils
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

/**
 * Every callback indexes mDatas directly, so positions from RecyclerView and from the header
 * decoration must stay below getItemCount.
 */
class LogAdapter(val mDatas: List<UserControlLog>) : RecyclerView.Adapter<LogAdapter.ViewHolder>(), StickyRecyclerHeadersAdapter<LogAdapter.HeadViewHolder> {
    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeadViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.log_head_layout, parent, false)
        return HeadViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: HeadViewHolder?, position: Int) {
        // The header shows the date of whichever row position the library asks for, not a value
        // from a separate header list.
        holder?.bindHead(mDatas[position].date)
    }

    override fun getHeaderId(position: Int): Long {
        return mDatas[position].date
    }

    /**
     * Delegates to the base implementation, so no id is derived from the log.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_log, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.bindLog(mDatas[position])
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindLog(log: UserControlLog) {
            itemView.findViewById<TextView>(R.id.mContentText).text = log.content
            itemView.findViewById<TextView>(R.id.mTimeText).text = Utils.formatTimeUseCh(log.time)
            // Icon chosen by log event type; other types keep the current icon
            when (log.type) {
                0 -> itemView.findViewById<ImageView>(R.id.mIconImg).setImageResource(R.drawable.ic_bluetooth_connected_black_24dp)
                1 -> itemView.findViewById<ImageView>(R.id.mIconImg).setImageResource(R.drawable.ic_bluetooth_black_24dp)
                3 -> itemView.findViewById<ImageView>(R.id.mIconImg).setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp)
                4 -> itemView.findViewById<ImageView>(R.id.mIconImg).setImageResource(R.drawable.ic_lock_outline_black_24dp)
                5 -> itemView.findViewById<ImageView>(R.id.mIconImg).setImageResource(R.drawable.ic_lock_open_black_24dp)
            }
        }
    }

    class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindHead(date: Long) {
            // The Long date is turned into its decimal string before Utils parses and formats it
            // for display.
            itemView.findViewById<TextView>(R.id.mDateText).text = Utils.formatDateUseCh(Utils.parseMsNotCh(date.toString()))
        }
    }
}
