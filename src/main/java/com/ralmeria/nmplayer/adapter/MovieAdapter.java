/*
 * Displays movie cards with a poster, a title, an optional meta line and a quality badge, and
 * reports taps to the Listener. The adapter uses stable ids derived from source, detail URL and
 * position. Posters load through Glide with automatic disk caching.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.Movie;
import com.ralmeria.nmplayer.util.FocusUtils;

import java.util.ArrayList;
import java.util.List;

public final class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.Holder> {
    public interface Listener { void onMovieClicked(Movie movie); }

    private final List<Movie> items = new ArrayList<>();
    private final Listener listener;

    /**
     * setHasStableIds must be called before any observer is registered, because RecyclerView
     * throws otherwise. Calling it in the constructor keeps it ahead of attaching the adapter.
     */
    public MovieAdapter(Listener listener) { this.listener = listener; setHasStableIds(true); }

    public void submit(List<Movie> movies) {
        items.clear();
        if (movies != null) items.addAll(movies);
        notifyDataSetChanged();
    }

    /**
     * The id hashes sourceId, detailUrl and position joined by "|". For example, "a", "/m/1" and
     * position 3 hash the string "a|/m/1|3". Because position is part of it, duplicate movies get
     * distinct ids, but an item's id changes whenever it moves.
     */
    @Override public long getItemId(int position) {
        Movie movie = items.get(position);
        return (movie.sourceId + "|" + movie.detailUrl + "|" + position).hashCode();
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        return new Holder(view);
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
        Movie movie = items.get(position);
        holder.name.setText(movie.title);
        holder.meta.setText(movie.meta());
        // An empty meta() hides the line, and the same check later drops the ", meta" suffix from
        // the content description.
        holder.meta.setVisibility(movie.meta().isEmpty() ? View.GONE : View.VISIBLE);
        // An empty quality shows "HD". Any other value is upper-cased with the default locale.
        holder.quality.setText(movie.quality.isEmpty() ? "HD" : movie.quality.toUpperCase());
        // The fallback text is set visible on every bind; nothing in this adapter hides it.
        holder.fallback.setVisibility(View.VISIBLE);
        Glide.with(holder.poster).load(movie.thumbnail).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop().placeholder(R.drawable.bg_poster_fallback)
                .error(R.drawable.bg_poster_fallback).into(holder.poster);
        // Gives screen readers the title plus meta. For example, title "Heat" with meta() "1995"
        // reads "Heat, 1995".
        holder.itemView.setContentDescription(movie.title + (movie.meta().isEmpty() ? "" : ", " + movie.meta()));
        // The click goes on itemView, so the whole card is the tap target and reports its current
        // movie.
        holder.itemView.setOnClickListener(v -> listener.onMovieClicked(movie));
    }

    @Override public int getItemCount() { return items.size(); }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView poster; final TextView fallback; final TextView quality; final TextView name; final TextView meta;
        Holder(@NonNull View itemView) {
            super(itemView); FocusUtils.apply(itemView);
            poster = itemView.findViewById(R.id.posterImage);
            fallback = itemView.findViewById(R.id.fallbackText);
            quality = itemView.findViewById(R.id.qualityText);
            name = itemView.findViewById(R.id.titleText);
            meta = itemView.findViewById(R.id.metaText);
        }
    }
}
