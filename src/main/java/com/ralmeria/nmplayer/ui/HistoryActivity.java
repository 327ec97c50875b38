/*
 * Shows saved watch history from WatchHistoryStore in a grid and opens a tapped entry through
 * Navigation. A clear button, after confirmation, empties the store, and render then rereads it.
 * render also runs in each onResume, so the grid is current when the user returns from playback.
 */
package com.ralmeria.nmplayer.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.adapter.HistoryAdapter;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.repo.WatchHistoryStore;
import com.ralmeria.nmplayer.util.Navigation;
import com.ralmeria.nmplayer.util.UiUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public final class HistoryActivity extends AppCompatActivity {
    private WatchHistoryStore store;
    private HistoryAdapter adapter;
    private View empty;
    private View clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        store = new WatchHistoryStore(this);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        empty = findViewById(R.id.emptyState);
        clear = findViewById(R.id.clearButton);
        adapter = new HistoryAdapter(item -> Navigation.openHistory(this, item));
        RecyclerView recycler = findViewById(R.id.historyRecycler);
        recycler.setLayoutManager(new GridLayoutManager(this, UiUtils.movieSpanCount(this)));
        recycler.setAdapter(adapter);
        clear.setOnClickListener(v -> new MaterialAlertDialogBuilder(this)
                .setTitle("Clear watch history?")
                .setMessage("This removes all saved playback positions.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Clear", (dialog, which) -> { store.clear(); render(); })
                .show());
    }

    /**
     * Rendering here rather than in onCreate refreshes the grid every time the screen comes back
     * into view.
     */
    @Override protected void onResume() { super.onResume(); render(); }

    private void render() {
        List<WatchHistoryItem> items = store.all();
        adapter.submit(items);
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // The clear button is hidden when the history is empty, so it is shown only when there is
        // something to clear.
        clear.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
