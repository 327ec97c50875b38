/*
 * Shows IPTV channels in a RecyclerView. submit replaces the adapter's own list and redraws every
 * row, each holder inflates one item_channel row, and onBindViewHolder fills the name, the group
 * and a Glide-loaded logo. Clicks on a row go to the Listener passed to the constructor. Later
 * changes to the caller's list are not seen until submit is called again, because the adapter
 * keeps its own list.
 */
package com.ralmeria.nmplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.IptvChannel;
import com.ralmeria.nmplayer.util.FocusUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Holder> {
    public interface Listener { void onChannelClicked(IptvChannel channel); }
    private final List<IptvChannel> items = new ArrayList<>();
    private final Listener listener;

    public ChannelAdapter(Listener listener) { this.listener = listener; }

    /**
     * The list is cleared first, so a null argument leaves no rows rather than the old ones.
     * notifyDataSetChanged redraws everything because no per-item diff is computed.
     */
    public void submit(List<IptvChannel> values) {
        items.clear();
        if (values != null) items.addAll(values);
        notifyDataSetChanged();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        IptvChannel item = items.get(position);
        holder.name.setText(item.name);
        holder.group.setText(item.group);
        // The same ic_tv drawable serves as both placeholder and error image, so a missing or
        // failing logo, or one still loading, shows the generic icon instead of the previous
        // channel's logo.
        Glide.with(holder.logo).load(item.logo).fitCenter()
                .placeholder(R.drawable.ic_tv).error(R.drawable.ic_tv).into(holder.logo);
        // A new listener is set on every bind, capturing this position's item, so a recycled row
        // reports the channel it now shows.
        holder.root.setOnClickListener(v -> listener.onChannelClicked(item));
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Caches the row's child views once, so binding does not repeat findViewById for each row.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final View root; final ImageView logo; final TextView name; final TextView group;
        Holder(@NonNull View itemView) {
            super(itemView); FocusUtils.apply(itemView); root = itemView;
            logo = itemView.findViewById(R.id.logoImage);
            name = itemView.findViewById(R.id.nameText);
            group = itemView.findViewById(R.id.groupText);
        }
    }
}
