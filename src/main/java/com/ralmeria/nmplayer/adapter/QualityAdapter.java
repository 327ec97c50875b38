/*
 * Presents quality choices, each with a label and an optional size text, and passes the tapped
 * QualityOption to the Listener. Every submit rebuilds the rows wholesale.
 */
package com.ralmeria.nmplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.QualityOption;
import com.ralmeria.nmplayer.util.FocusUtils;

import java.util.ArrayList;
import java.util.List;

public final class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.Holder> {
    public interface Listener { void onQualityClicked(QualityOption option); }
    private final List<QualityOption> items = new ArrayList<>();
    private final Listener listener;
    public QualityAdapter(Listener listener) { this.listener = listener; }
    public void submit(List<QualityOption> values) {
        items.clear(); if (values != null) items.addAll(values); notifyDataSetChanged();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality, parent, false));
    }
    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        QualityOption option = items.get(position);
        holder.label.setText(option.label);
        holder.size.setText(option.sizeText);
        // An empty sizeText hides the size view so the label stands alone. Visibility is set both
        // ways because rows are recycled, and a hidden view would otherwise stay hidden for the
        // next option.
        holder.size.setVisibility(option.sizeText.isEmpty() ? View.GONE : View.VISIBLE);
        // The whole row is the tap target and reports the option bound at this position.
        holder.root.setOnClickListener(v -> listener.onQualityClicked(option));
    }
    @Override public int getItemCount() { return items.size(); }

    static final class Holder extends RecyclerView.ViewHolder {
        final View root; final TextView label; final TextView size;
        Holder(@NonNull View view) { super(view); FocusUtils.apply(view); root = view;
            label = view.findViewById(R.id.labelText); size = view.findViewById(R.id.sizeText); }
    }
}
