/*
 * Shows each video's title in Android's one-line list row and reports taps through a replaceable
 * lambda.
 */
package com.ixdemex.mobiscore.ui.home.view.trending.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdemex.mobiscore.data.models.Videos.Video

/** Video rows by title; a tap hands the video to onVideoClick. */
class VideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<Video> = emptyList()
        set(value) {
            // Each new list redraws every row through notifyDataSetChanged.
            field = value
            notifyDataSetChanged()
        }
    var onVideoClick: (Video) -> Unit = {}

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The root of simple_list_item_1 is a TextView, so the cast below holds.
        val video = items[position]
        (holder.itemView as TextView).text = video.title
        // onVideoClick is read at tap time, so a later replacement also applies to rows already
        // bound.
        holder.itemView.setOnClickListener { onVideoClick(video) }
    }
}
