/*
 * Renders download entries with a poster, a status label, a progress bar and a detail line, and
 * offers play, cancel/retry and remove actions through the Listener. Which buttons show is decided
 * at bind time from the item's state and a check that its local file still exists. The list must
 * therefore be resubmitted to reflect new progress or state.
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
import com.ralmeria.nmplayer.model.DownloadItem;
import com.ralmeria.nmplayer.util.FocusUtils;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {
    public interface Listener {
        void onPlay(DownloadItem item); void onCancel(DownloadItem item); void onRemove(DownloadItem item);
    }

    private final List<DownloadItem> items = new ArrayList<>();
    private final Listener listener;
    public DownloadAdapter(Listener listener) { this.listener = listener; }
    public void submit(List<DownloadItem> values) {
        items.clear(); if (values != null) items.addAll(values); notifyDataSetChanged();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull Holder h, int position) {
        DownloadItem item = items.get(position);
        h.title.setText(item.title);
        // Upper-casing with Locale.US keeps the label stable under locales with special casing
        // rules, such as Turkish dotted and dotless i.
        h.status.setText(item.status.toUpperCase(Locale.US));
        h.progress.setProgress(item.percent);
        // When error text is present it replaces the whole line. Otherwise the line is the
        // percent, then speed and downloaded size, each added with a " · " separator only if
        // non-empty. For example, percent 42, speedText "1.2 MB/s" and an empty downloadedText
        // give "42% · 1.2 MB/s".
        String detail = item.error.isEmpty() ? item.percent + "%" +
                (item.speedText.isEmpty() ? "" : " · " + item.speedText) +
                (item.downloadedText.isEmpty() ? "" : " · " + item.downloadedText) : item.error;
        h.detail.setText(detail);
        Glide.with(h.poster).load(item.thumbnail).centerCrop()
                .placeholder(R.drawable.bg_poster_fallback).error(R.drawable.bg_poster_fallback).into(h.poster);
        // Play appears only for a complete item whose localPath is set and whose file is still
        // present on disk.
        boolean ready = item.isComplete() && !item.localPath.isEmpty() && new File(item.localPath).exists();
        h.play.setVisibility(ready ? View.VISIBLE : View.GONE);
        // One button covers two cases: it reads Cancel for an active item and Retry for a failed
        // or cancelled one, and it is hidden for any other status. Both labels call onCancel, so
        // the listener must tell the cases apart from the item's state.
        boolean cancellable = item.isActive() || "failed".equalsIgnoreCase(item.status) || "cancelled".equalsIgnoreCase(item.status);
        h.cancel.setVisibility(cancellable ? View.VISIBLE : View.GONE);
        h.cancel.setText(item.isActive() ? "Cancel" : "Retry");
        h.play.setOnClickListener(v -> listener.onPlay(item));
        h.cancel.setOnClickListener(v -> listener.onCancel(item));
        // Remove is wired for every row regardless of status.
        h.remove.setOnClickListener(v -> listener.onRemove(item));
    }

    @Override public int getItemCount() { return items.size(); }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView poster; final TextView title; final TextView status; final TextView detail;
        final ProgressBar progress; final MaterialButton play; final MaterialButton cancel; final MaterialButton remove;
        Holder(@NonNull View v) {
            super(v); FocusUtils.apply(v);
            poster = v.findViewById(R.id.posterImage); title = v.findViewById(R.id.titleText);
            status = v.findViewById(R.id.statusText); detail = v.findViewById(R.id.detailText);
            progress = v.findViewById(R.id.progressBar); play = v.findViewById(R.id.playButton);
            cancel = v.findViewById(R.id.cancelButton); remove = v.findViewById(R.id.removeButton);
        }
    }
}
