/*
 * Lets the user pick one or several source sites from a list fixed at construction, keeping the
 * chosen ids in an insertion-ordered set. In single mode a tap replaces the selection; in multiple
 * mode it toggles the site and adds a check mark to active rows. While the list has sites, the
 * constructor, select and taps all keep at least one id selected. After each tap every row is
 * redrawn and the Listener receives a copy of the ids.
 */
package com.ralmeria.nmplayer.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.SourceSite;
import com.ralmeria.nmplayer.util.FocusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.Holder> {
    public interface Listener { void onSelectionChanged(List<String> ids); }

    private final List<SourceSite> items = new ArrayList<>();
    /**
     * Duplicates are ignored, and ids keep the order they were added in, which is the order
     * selectedIds returns.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private final boolean multiple;
    private final Listener listener;

    public SourceAdapter(List<SourceSite> sites, boolean multiple, Listener listener) {
        if (sites != null) items.addAll(sites);
        this.multiple = multiple;
        this.listener = listener;
        // Starts with the first site selected. With an empty site list the selection starts empty.
        if (!items.isEmpty()) selected.add(items.get(0).id);
    }

    /**
     * Ids are stored as given, without checking that they match a site; only an empty or null list
     * falls back to the first site. Unlike a tap, this does not call the Listener.
     */
    public void select(List<String> ids) {
        selected.clear();
        if (ids != null) selected.addAll(ids);
        if (selected.isEmpty() && !items.isEmpty()) selected.add(items.get(0).id);
        notifyDataSetChanged();
    }

    public void selectOne(String id) { select(Collections.singletonList(id)); }

    /**
     * Returns a new list so callers cannot change the selection through it.
     */
    public List<String> selectedIds() { return new ArrayList<>(selected); }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source, parent, false);
        return new Holder(view);
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        SourceSite site = items.get(position);
        boolean active = selected.contains(site.id);
        // The check mark appears only in multiple mode. For example, a selected "Site A" shows as
        // "Site A  ✓", while in single mode the active row is marked only by color and selected
        // state.
        holder.text.setText(site.name + (active && multiple ? "  ✓" : ""));
        // Context.getColor(int) needs API 23 or later. Text color is set both ways so recycled
        // rows do not keep an old state.
        holder.text.setTextColor(holder.text.getContext().getColor(active ? R.color.nm_white : R.color.nm_text_primary));
        holder.text.setSelected(active);
        holder.text.setOnClickListener(v -> {
            if (multiple) {
                // Keep at least one source selected
                if (selected.contains(site.id) && selected.size() > 1) selected.remove(site.id);
                else selected.add(site.id);
            } else {
                // Single mode always ends with exactly this one id selected.
                selected.clear(); selected.add(site.id);
            }
            notifyDataSetChanged();
            // The Listener gets a fresh copy of the selection after the redraw is requested.
            listener.onSelectionChanged(selectedIds());
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        Holder(@NonNull TextView view) { super(view); FocusUtils.apply(view); text = view; }
    }
}
