/*
 * Loads all channels of one playlist into memory, then filters them locally and shows them in
 * batches. load() fetches the playlist, rebuilds the category spinner and calls render(). render()
 * applies the category and search filters and submits the first `visible` matches. Any change to
 * the playlist, search text or category resets `visible` to one page, and load more grows it. The
 * progress bar's visibility doubles as the loading flag that render() checks.
 */
package com.ralmeria.nmplayer.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.adapter.ChannelAdapter;
import com.ralmeria.nmplayer.adapter.SourceAdapter;
import com.ralmeria.nmplayer.model.IptvChannel;
import com.ralmeria.nmplayer.model.SourceSite;
import com.ralmeria.nmplayer.repo.IptvRepository;
import com.ralmeria.nmplayer.util.Navigation;
import com.ralmeria.nmplayer.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class IptvFragment extends Fragment {
    /**
     * Batch size for the list. `visible` grows as 24, 48, 72 and so on.
     */
    private static final int PAGE_SIZE = 24;
    private IptvRepository repository;
    /**
     * The full, unfiltered channel list of the current playlist. It is replaced on each successful
     * load and emptied on error.
     */
    private final List<IptvChannel> all = new ArrayList<>();
    private ChannelAdapter adapter; private SwipeRefreshLayout swipe; private ProgressBar progress;
    private EditText search; private Spinner category; private LinearLayout empty;
    private TextView title; private TextView count; private TextView emptyMessage; private View loadMore;
    private String playlist = IptvRepository.PLAYLIST_BANGLADESH; private int visible = PAGE_SIZE;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_iptv, container, false);
    }

    @Override public void onViewCreated(View view, Bundle state) {
        repository = new IptvRepository(requireContext()); swipe = view.findViewById(R.id.swipeRefresh);
        title = view.findViewById(R.id.pageTitle); count = view.findViewById(R.id.channelCount);
        emptyMessage = view.findViewById(R.id.emptyMessage); search = view.findViewById(R.id.searchInput);
        category = view.findViewById(R.id.categorySpinner); progress = view.findViewById(R.id.loadingProgress);
        empty = view.findViewById(R.id.emptyState); loadMore = view.findViewById(R.id.loadMoreButton);
        adapter = new ChannelAdapter(channel -> Navigation.playChannel(requireContext(), channel));
        RecyclerView recycler = view.findViewById(R.id.channelRecycler);
        recycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.channelSpanCount(requireContext())));
        recycler.setAdapter(adapter);
        List<SourceSite> playlists = Arrays.asList(new SourceSite(IptvRepository.PLAYLIST_BANGLADESH, "Bangla"),
                new SourceSite(IptvRepository.PLAYLIST_CUSTOM, "Custom"), new SourceSite(IptvRepository.PLAYLIST_CATEGORY, "Grouped"));
        // Switching playlists restarts at one batch and fetches the new list.
        SourceAdapter playlistAdapter = new SourceAdapter(playlists, false, selected -> { playlist = selected.get(0); visible = PAGE_SIZE; load(); });
        RecyclerView playlistRecycler = view.findViewById(R.id.playlistRecycler);
        // Three columns, one for each playlist option defined just above.
        playlistRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        playlistRecycler.setAdapter(playlistAdapter); swipe.setOnRefreshListener(this::load);
        view.findViewById(R.id.refreshButton).setOnClickListener(v -> load());
        // Shows another batch from the channels already loaded, without fetching again.
        loadMore.setOnClickListener(v -> { visible += PAGE_SIZE; render(); });
        search.addTextChangedListener(new TextWatcher() { public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Each edit to the search text resets to the first batch before filtering again.
            public void onTextChanged(CharSequence s, int start, int before, int count) { visible = PAGE_SIZE; render(); } public void afterTextChanged(Editable s) {} });
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { visible = PAGE_SIZE; render(); } public void onNothingSelected(AdapterView<?> parent) {} });
        load();
    }

    private void load() {
        // A visible progress bar makes render() return at once, so filter events during a fetch
        // have no effect.
        progress.setVisibility(View.VISIBLE); empty.setVisibility(View.GONE); loadMore.setVisibility(View.GONE);
        // Chooses the title from the playlist id. Any id other than the custom or category one
        // shows "Bangla".
        swipe.setRefreshing(false); title.setText(IptvRepository.PLAYLIST_CUSTOM.equals(playlist) ? "Custom" : IptvRepository.PLAYLIST_CATEGORY.equals(playlist) ? "Grouped by Category" : "Bangla");
        repository.load(playlist, new IptvRepository.Callback() {
            @Override public void onSuccess(List<IptvChannel> items) {
                // The progress bar must be hidden before render() below, or render's loading check
                // would skip the update.
                if (!isAdded()) return; all.clear(); all.addAll(items); progress.setVisibility(View.GONE);
                // The spinner appears only when there is more than one category to choose from.
                List<String> values = new ArrayList<>(repository.categories(all));
                ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner, values);
                categoryAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                category.setAdapter(categoryAdapter); category.setVisibility(values.size() > 1 ? View.VISIBLE : View.GONE);
                render();
            }
            @Override public void onError(String message) {
                if (!isAdded()) return; progress.setVisibility(View.GONE); empty.setVisibility(View.VISIBLE);
                // Submits an empty list and clears all, so channels from a previous playlist are
                // not shown with the error or brought back by a later filter change.
                emptyMessage.setText(message); all.clear(); adapter.submit(new ArrayList<>());
            }
        });
    }

    private void render() {
        // Skips the update while detached or while a load is in progress.
        if (!isAdded() || progress.getVisibility() == View.VISIBLE) return;
        // Matching is case-insensitive on trimmed text. An empty query accepts every channel.
        String query = search.getText().toString().trim().toLowerCase(Locale.US);
        // "All Categories" is the value that turns off the category filter, and a missing
        // selection is treated the same way.
        String wantedCategory = category.getSelectedItem() == null ? "All Categories" : String.valueOf(category.getSelectedItem());
        List<IptvChannel> filtered = new ArrayList<>();
        for (IptvChannel channel : all) {
            boolean rightCategory = "All Categories".equals(wantedCategory) || wantedCategory.equals(channel.group);
            // A channel matches if the query is found in its name, group or tvg id. For example,
            // "news" matches a channel whose group is "News".
            boolean rightSearch = query.isEmpty() || channel.name.toLowerCase(Locale.US).contains(query)
                    || channel.group.toLowerCase(Locale.US).contains(query)
                    || channel.tvgId.toLowerCase(Locale.US).contains(query);
            if (rightCategory && rightSearch) filtered.add(channel);
        }
        // With 30 matches and visible at 24, 24 channels are shown and load more appears. After a
        // tap, visible becomes 48, all 30 are shown and the button hides. The sublist is copied
        // into a new list before it is submitted.
        int keep = Math.min(visible, filtered.size()); adapter.submit(new ArrayList<>(filtered.subList(0, keep)));
        // Counts all matches, not only the shown batch, for example "1 channel" or "30 channels".
        count.setText(filtered.size() + " channel" + (filtered.size() == 1 ? "" : "s"));
        empty.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        // Set on every render, so this hint replaces any earlier error text.
        emptyMessage.setText("Try another channel name or category.");
        loadMore.setVisibility(keep < filtered.size() ? View.VISIBLE : View.GONE);
    }
}
