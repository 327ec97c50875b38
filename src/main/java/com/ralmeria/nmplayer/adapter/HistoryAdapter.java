/*
 * Shows watch-history rows with a title, a poster, a progress bar and a "current / total" time
 * label, and passes the tapped WatchHistoryItem to the Listener. submit replaces all rows at once.
 */
package com.ralmeria.nmplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.util.FocusUtils;
import com.ralmeria.nmplayer.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    public interface Listener { void onHistoryClicked(WatchHistoryItem item); }
    private final List<WatchHistoryItem> items = new ArrayList<>();
    private final Listener listener;
    public HistoryAdapter(Listener listener) { this.listener = listener; }

    public void submit(List<WatchHistoryItem> values) {
        items.clear(); if (values != null) items.addAll(values); notifyDataSetChanged();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        WatchHistoryItem item = items.get(position);
        holder.title.setText(item.title);
        // The value from progressPercent goes to the bar unchanged, and ProgressBar clamps it into
        // the bar's range.
        holder.progress.setProgress(item.progressPercent());
        // Both positions go through the same formatter and are joined by " / ", so the label reads
        // as elapsed time against total time.
        holder.text.setText(TimeUtils.formatDuration(item.currentTime) + " / " + TimeUtils.formatDuration(item.duration));
        // A missing or failed thumbnail falls back to bg_poster_fallback. The placeholder also
        // covers a recycled row while its new poster loads.
        Glide.with(holder.poster).load(item.thumbnail).centerCrop()
                .placeholder(R.drawable.bg_poster_fallback).error(R.drawable.bg_poster_fallback).into(holder.poster);
        holder.root.setOnClickListener(v -> listener.onHistoryClicked(item));
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Keeps the root for clicks plus poster, title, time text and progress bar, found once per
     * holder.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final View root; final ImageView poster; final TextView title; final TextView text; final ProgressBar progress;
        Holder(@NonNull View v) {
            super(v); FocusUtils.apply(v); root = v;
            poster = v.findViewById(R.id.posterImage); title = v.findViewById(R.id.titleText);
            text = v.findViewById(R.id.progressText); progress = v.findViewById(R.id.progressBar);
        }
    }
}
