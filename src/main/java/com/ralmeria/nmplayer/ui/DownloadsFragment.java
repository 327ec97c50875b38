/*
 * Lists the downloads saved in DownloadStore together with a count summary. From the list the user
 * can play a finished file, cancel an active download or restart an inactive one, remove an item
 * after confirming, or clear completed items. Every action ends in refresh, which rereads the
 * whole store and rebuilds the list, stats, empty state and clear button. refresh also runs on
 * swipe and in onStart, and it runs whenever DownloadService broadcasts ACTION_CHANGED between
 * onStart and onStop.
 */
package com.ralmeria.nmplayer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.adapter.DownloadAdapter;
import com.ralmeria.nmplayer.model.DownloadItem;
import com.ralmeria.nmplayer.repo.DownloadStore;
import com.ralmeria.nmplayer.service.DownloadService;
import com.ralmeria.nmplayer.util.Navigation;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.List;

public final class DownloadsFragment extends Fragment {
    private DownloadStore store;
    private SwipeRefreshLayout swipe;
    private TextView stats;
    private LinearLayout empty;
    private View clear;
    private RecyclerView list;
    private DownloadAdapter adapter;
    /**
     * Tracks whether the receiver is registered, so onStart never registers it twice and onStop
     * never unregisters it when it is not registered.
     */
    private boolean registered;

    /**
     * Reacts to every change broadcast with a full refresh; the intent's contents are not read.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) { refresh(); }
    };

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        store = new DownloadStore(requireContext());
        swipe = view.findViewById(R.id.swipeRefresh);
        stats = view.findViewById(R.id.statsText);
        empty = view.findViewById(R.id.emptyState);
        clear = view.findViewById(R.id.clearButton);
        adapter = new DownloadAdapter(new DownloadAdapter.Listener() {
            @Override public void onPlay(DownloadItem item) {
                // The stored local path is turned into a file URI string for playback.
                Navigation.playLocal(requireContext(), item.title, Uri.fromFile(new File(item.localPath)).toString());
            }
            @Override public void onCancel(DownloadItem item) {
                // The same button either cancels or restarts. An active item is cancelled by its
                // token; any other item is reset to "ready" with no error and 0 percent, saved,
                // and then handed to the service again.
                if (item.isActive()) DownloadService.cancel(requireContext(), item.token);
                else {
                    item.status = "ready";
                    item.error = "";
                    item.percent = 0;
                    store.upsert(item);
                    DownloadService.start(requireContext(), item);
                    refresh();
                }
            }
            @Override public void onRemove(DownloadItem item) {
                new MaterialAlertDialogBuilder(requireContext()).setTitle("Remove download?")
                        .setMessage("Remove this item and its downloaded file?")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Remove", (dialog, which) -> { store.remove(item.token, true); refresh(); })
                        .show();
            }
        });
        list = view.findViewById(R.id.downloadRecycler);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        swipe.setOnRefreshListener(this::refresh);
        clear.setOnClickListener(v -> { store.clearCompleted(); refresh(); });
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!registered) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            ContextCompat.registerReceiver(requireContext(), receiver,
                    new IntentFilter(DownloadService.ACTION_CHANGED),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
        // Refreshing on each start picks up changes that happened while the receiver was
        // unregistered.
        refresh();
    }

    @Override
    public void onStop() {
        if (registered) {
            requireContext().unregisterReceiver(receiver);
            registered = false;
        }
        super.onStop();
    }

    private void refresh() {
        // A broadcast or callback can arrive when the fragment is not attached; in that case
        // nothing is updated.
        if (!isAdded()) return;
        List<DownloadItem> items = store.all();
        adapter.submit(items);
        int active = 0;
        int complete = 0;
        for (DownloadItem item : items) {
            if (item.isActive()) active++;
            if (item.isComplete()) complete++;
        }
        // Example: five stored items, one active and three complete, show "5 saved · 1 active · 3
        // complete".
        stats.setText(items.size() + " saved · " + active + " active · " + complete + " complete");
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // The clear button appears only when at least one item is complete.
        clear.setVisibility(complete > 0 ? View.VISIBLE : View.GONE);
        // The spinner is stopped on every refresh, not only on refreshes started by a swipe.
        swipe.setRefreshing(false);
    }
}
