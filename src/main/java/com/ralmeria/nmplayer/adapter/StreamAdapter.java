/*
 * Lists stream options with a label and an upper-cased type tag, and marks options that are not
 * playable as locked. Locked rows stay in the list but are faded and ignore taps, so only playable
 * options reach the Listener.
 */
package com.ralmeria.nmplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.StreamOption;
import com.ralmeria.nmplayer.util.FocusUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.Holder> {
    public interface Listener { void onStreamClicked(StreamOption option); }
    private final List<StreamOption> items = new ArrayList<>();
    private final Listener listener;

    public StreamAdapter(Listener listener) { this.listener = listener; }
    public void submit(List<StreamOption> values) {
        items.clear(); if (values != null) items.addAll(values); notifyDataSetChanged();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        StreamOption option = items.get(position);
        holder.label.setText(option.label);
        // For example, type "hls" with playable false shows "HLS · LOCKED", and the same option
        // when playable shows "HLS".
        holder.type.setText(option.type.toUpperCase(Locale.US) + (option.playable ? "" : " · LOCKED"));
        // Alpha is set in both cases so a recycled row does not keep the previous option's fade.
        holder.root.setAlpha(option.playable ? 1f : 0.45f);
        // A listener is attached even to locked rows, but its playable check drops their taps.
        holder.root.setOnClickListener(v -> { if (option.playable) listener.onStreamClicked(option); });
    }
    @Override public int getItemCount() { return items.size(); }

    static final class Holder extends RecyclerView.ViewHolder {
        final View root; final TextView label; final TextView type;
        Holder(@NonNull View view) { super(view); FocusUtils.apply(view); root = view;
            label = view.findViewById(R.id.labelText); type = view.findViewById(R.id.typeText); }
    }
}
