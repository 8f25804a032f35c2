/*
 * Binds a list of titles and a parallel array of icon resource ids into RecyclerView rows. A tap
 * reports the row's position to an OtherOptionItemListener.
 */
package com.talnefen.whatsappinstafbdownlaoder.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnefen.whatsappinstafbdownlaoder.R
import com.talnefen.whatsappinstafbdownlaoder.listener.OtherOptionItemListener

/** One row a title, with the icon of the same index; a tap hands the row's position to the listener. */
class Other_option_adapter(val context: Context, val itemlist: ArrayList<String>, val itemImage: IntArray,
    val listener: OtherOptionItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An anonymous ViewHolder that caches no views, so onBindViewHolder looks them up on each
        // bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.other_option_item, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.option_title).text = itemlist[position]
        // itemImage needs at least as many entries as itemlist, or this index throws.
        holder.itemView.findViewById<ImageView>(R.id.option_icon).setImageResource(itemImage[position])
        // adapterPosition is read when the tap happens, not when the row is bound, so it tracks
        // later moves. It is -1 (NO_POSITION) while the row is being removed.
        holder.itemView.setOnClickListener { listener.option_item_Clicked(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        return itemlist.size
    }
}
