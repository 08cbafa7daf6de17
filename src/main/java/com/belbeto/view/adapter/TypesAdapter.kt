/*
 * Lists CarTypes.ListBean entries as rows showing codeValue, red when the bean is checked and
 * black otherwise, and reports a tapped row's index through the caller's onClick lambda.
 */
package com.belbeto.view.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.belbeto.R
import com.belbeto.entity.CarTypes

class TypesAdapter(val data: List<CarTypes.ListBean>, val onClick: (Int) -> Unit) : RecyclerView.Adapter<TypesAdapter.Viewholder>() {
    override fun onBindViewHolder(holder: Viewholder?, position: Int) {
        holder?.bindType(data[position])
        // The listener is replaced on every bind and captures that bind's position, so a recycled
        // view reports the index of its latest bind.
        holder?.itemView?.findViewById<LinearLayout>(R.id.mTypeLayout)?.setOnClickListener { onClick.invoke(position) }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Viewholder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_types, parent, false)
        return Viewholder(view)
    }

    class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindType(type: CarTypes.ListBean) {
            itemView.findViewById<TextView>(R.id.mTypeText).text = type.codeValue
            // Both branches set a colour, so a recycled view never keeps the red from an earlier
            // checked item.
            if (type.isChecked) {
                itemView.findViewById<TextView>(R.id.mTypeText).setTextColor(Color.RED)
            } else
                itemView.findViewById<TextView>(R.id.mTypeText).setTextColor(Color.BLACK)
        }
    }
}
