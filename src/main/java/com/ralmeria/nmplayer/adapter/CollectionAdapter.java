/*
 * Lists collections as a name plus a badge whose colors come from each item's background and
 * foreground strings, which are parsed at bind time. submit replaces every row, and a tap hands
 * the row's CollectionItem to the Listener given at construction.
 */
package com.ralmeria.nmplayer.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.CollectionItem;
import com.ralmeria.nmplayer.util.FocusUtils;

import java.util.ArrayList;
import java.util.List;

public final class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.Holder> {
    public interface Listener { void onCollectionClicked(CollectionItem item); }
    private final List<CollectionItem> items = new ArrayList<>();
    private final Listener listener;
    public CollectionAdapter(Listener listener) { this.listener = listener; }

    public void submit(List<CollectionItem> values) {
        items.clear();
        if (values != null) items.addAll(values);
        notifyDataSetChanged();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        CollectionItem item = items.get(position);
        holder.name.setText(item.name);
        holder.badge.setText(item.badge);
        // Color.parseColor throws on a string it cannot parse, so both color steps are guarded
        // together. If the background parses but the foreground does not, the tint is applied and
        // the text color is left unchanged. A value such as "#1E88E5" becomes a solid tint for the
        // badge.
        try {
            ViewCompat.setBackgroundTintList(holder.badge, ColorStateList.valueOf(Color.parseColor(item.background)));
            holder.badge.setTextColor(Color.parseColor(item.foreground));
        } catch (Exception ignored) {}
        // The listener is reset on each bind so a recycled row reports its current item.
        holder.root.setOnClickListener(v -> listener.onCollectionClicked(item));
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Holds the root for clicks plus the badge and name views, looked up once per holder.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final View root; final TextView badge; final TextView name;
        Holder(@NonNull View itemView) {
            super(itemView); FocusUtils.apply(itemView); root = itemView;
            badge = itemView.findViewById(R.id.badgeText);
            name = itemView.findViewById(R.id.nameText);
        }
    }
}
