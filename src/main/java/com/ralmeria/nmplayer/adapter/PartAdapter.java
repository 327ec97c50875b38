/*
 * Lists parts as plain text rows. Each inflated layout root is itself the TextView, so the holder
 * keeps that view directly instead of looking up children. submit replaces every row, and tapping
 * a row hands its PartItem to the Listener.
 */
package com.ralmeria.nmplayer.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.PartItem;
import com.ralmeria.nmplayer.util.FocusUtils;

import java.util.ArrayList;
import java.util.List;

public final class PartAdapter extends RecyclerView.Adapter<PartAdapter.Holder> {
    public interface Listener { void onPartClicked(PartItem part); }
    private final List<PartItem> items = new ArrayList<>();
    private final Listener listener;
    public PartAdapter(Listener listener) { this.listener = listener; }
    public void submit(List<PartItem> values) {
        items.clear(); if (values != null) items.addAll(values); notifyDataSetChanged();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires item_part's root element to be a TextView; any other root fails here
        // with ClassCastException.
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_part, parent, false);
        return new Holder(view);
    }
    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        PartItem item = items.get(position);
        holder.text.setText(item.title);
        // The listener is set on each bind so a recycled row reports the part it now shows.
        holder.text.setOnClickListener(v -> listener.onPartClicked(item));
    }
    @Override public int getItemCount() { return items.size(); }

    /**
     * The holder's only view is the row itself, which serves as both the text and the click
     * target.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        Holder(@NonNull TextView view) { super(view); FocusUtils.apply(view); text = view; }
    }
}
