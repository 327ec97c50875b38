/*
 * Shows a paged grid of movies for one source, with a source picker, platform and category
 * shortcuts, and a continue-watching row. The fields sourceId, path, heading and page together
 * describe what is on screen, and every handler changes them before it fetches. loadHome fetches a
 * source's overview and merges its categories into the defaults. loadPage fetches a single page
 * for the current path. Both requests end in show or showError, which return early once the
 * fragment is detached and then update the grid, title, empty state and pagination.
 */
package com.ralmeria.nmplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.adapter.CollectionAdapter;
import com.ralmeria.nmplayer.adapter.HistoryAdapter;
import com.ralmeria.nmplayer.adapter.MovieAdapter;
import com.ralmeria.nmplayer.adapter.SourceAdapter;
import com.ralmeria.nmplayer.data.AppConfig;
import com.ralmeria.nmplayer.model.CollectionItem;
import com.ralmeria.nmplayer.model.MoviePage;
import com.ralmeria.nmplayer.model.SourceSite;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.repo.MovieRepository;
import com.ralmeria.nmplayer.repo.WatchHistoryStore;
import com.ralmeria.nmplayer.util.Navigation;
import com.ralmeria.nmplayer.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public final class HomeFragment extends Fragment {
    private MovieRepository repository;
    /**
     * Path "/" on page 1 counts as the source's home view. reload() uses this to choose loadHome,
     * and loadPage uses it to decide whether the shortcut sections stay visible.
     */
    private String sourceId = "server-1";
    private String path = "/";
    private String heading = "Server 1 Home";
    /**
     * A one-based page number. The buttons change it before a request, and show() then replaces it
     * with the server's currentPage.
     */
    private int page = 1;
    private SwipeRefreshLayout swipe;
    private RecyclerView movieRecycler;
    private MovieAdapter movies;
    private SourceAdapter sources;
    private CollectionAdapter categories;
    private ProgressBar progress;
    private LinearLayout empty;
    private TextView emptyMessage;
    private LinearLayout pagination;
    private View previous;
    private View next;
    private TextView pageText;
    private TextView sectionTitle;
    private LinearLayout continueSection;
    private LinearLayout platformSection;
    private LinearLayout categorySection;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override public void onViewCreated(View view, Bundle state) {
        repository = new MovieRepository(requireContext());
        swipe = view.findViewById(R.id.swipeRefresh);
        movieRecycler = view.findViewById(R.id.movieRecycler);
        progress = view.findViewById(R.id.loadingProgress);
        empty = view.findViewById(R.id.emptyState);
        emptyMessage = view.findViewById(R.id.emptyMessage);
        pagination = view.findViewById(R.id.paginationRow);
        previous = view.findViewById(R.id.previousButton);
        next = view.findViewById(R.id.nextButton);
        pageText = view.findViewById(R.id.pageText);
        sectionTitle = view.findViewById(R.id.movieSectionTitle);
        continueSection = view.findViewById(R.id.continueSection);
        platformSection = view.findViewById(R.id.platformSection);
        categorySection = view.findViewById(R.id.categorySection);

        movies = new MovieAdapter(movie -> Navigation.openMovie(requireContext(), movie));
        movieRecycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.movieSpanCount(requireContext())));
        movieRecycler.setAdapter(movies);

        RecyclerView sourceRecycler = view.findViewById(R.id.sourceRecycler);
        // Picking a source resets to page 1 of its home. sourceId is set first because
        // sourceName() reads it to build the new heading.
        sources = new SourceAdapter(AppConfig.SOURCES, false, selected -> {
            sourceId = selected.get(0); page = 1; path = "/"; heading = sourceName() + " Home"; loadHome();
        });
        sourceRecycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.sourceSpanCount(requireContext())));
        sourceRecycler.setAdapter(sources);

        // Platform and category tiles share openCollection, which changes the path but keeps the
        // current source.
        CollectionAdapter platformAdapter = new CollectionAdapter(this::openCollection);
        RecyclerView platformRecycler = view.findViewById(R.id.platformRecycler);
        platformRecycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.collectionSpanCount(requireContext())));
        platformRecycler.setAdapter(platformAdapter); platformAdapter.submit(AppConfig.PLATFORMS);

        categories = new CollectionAdapter(this::openCollection);
        RecyclerView categoryRecycler = view.findViewById(R.id.categoryRecycler);
        categoryRecycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.collectionSpanCount(requireContext())));
        // The category grid starts with the defaults only. A successful loadHome later replaces
        // them with the merged list.
        categoryRecycler.setAdapter(categories); categories.submit(AppConfig.CATEGORIES);

        RecyclerView continueRecycler = view.findViewById(R.id.continueRecycler);
        HistoryAdapter history = new HistoryAdapter(item -> Navigation.openHistory(requireContext(), item));
        continueRecycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.movieSpanCount(requireContext())));
        continueRecycler.setAdapter(history);
        // The row appears only when history exists and shows at most the first 10 entries. For
        // example, 25 saved items give subList(0, 10).
        List<WatchHistoryItem> savedHistory = new WatchHistoryStore(requireContext()).all();
        if (!savedHistory.isEmpty()) {
            continueSection.setVisibility(View.VISIBLE);
            history.submit(savedHistory.subList(0, Math.min(savedHistory.size(), 10)));
        }

        swipe.setOnRefreshListener(this::reload);
        view.findViewById(R.id.retryButton).setOnClickListener(v -> reload());
        // Previous is guarded at page 1. Next relies on the enabled state that show() sets from
        // hasNextPage.
        previous.setOnClickListener(v -> { if (page > 1) { page--; loadPage(); } });
        next.setOnClickListener(v -> { page++; loadPage(); });
        loadHome();
    }

    /**
     * Goes through loadPage rather than loadHome, so categories are not re-merged. The shortcut
     * sections hide unless the item's path is "/".
     */
    private void openCollection(CollectionItem item) {
        path = item.path; heading = item.name; page = 1; loadPage();
    }

    private void reload() {
        // Only page 1 of "/" reloads as home. Page 2 of "/" uses loadPage and hides the shortcut
        // sections.
        if (page == 1 && "/".equals(path)) loadHome(); else loadPage();
    }

    private void loadHome() {
        setLoading(true); platformSection.setVisibility(View.VISIBLE); categorySection.setVisibility(View.VISIBLE);
        repository.overview(sourceId, new MovieRepository.Callback<MoviePage>() {
            @Override public void onSuccess(MoviePage result) {
                // Returns early if the fragment is detached, before any view or adapter is
                // touched.
                if (!isAdded()) return;
                // Append server categories whose path is not already among the defaults
                List<CollectionItem> updated = new ArrayList<>(AppConfig.CATEGORIES);
                // Defaults come first, and a server category is appended only when its path is not
                // already listed. A repeat inside the server list is also dropped, because earlier
                // additions are checked too.
                for (CollectionItem item : result.categories) if (updated.stream().noneMatch(old -> old.path.equals(item.path))) updated.add(item);
                categories.submit(updated); show(result);
            }
            @Override public void onError(String message) { showError(message); }
        });
    }

    private void loadPage() {
        setLoading(true); platformSection.setVisibility(page == 1 && "/".equals(path) ? View.VISIBLE : View.GONE);
        categorySection.setVisibility(page == 1 && "/".equals(path) ? View.VISIBLE : View.GONE);
        repository.page(sourceId, path, page, new MovieRepository.Callback<MoviePage>() {
            @Override public void onSuccess(MoviePage result) { show(result); }
            @Override public void onError(String message) { showError(message); }
        });
    }

    /**
     * Shared by both load paths. The isAdded check matters because the request may finish after
     * the view is gone.
     */
    private void show(MoviePage result) {
        if (!isAdded()) return;
        setLoading(false); movies.submit(result.movies);
        // Uses the requested page before the server value replaces it below. For example, page 3
        // gives "Action · Page 3", and page 1 gives just the heading.
        sectionTitle.setText(heading + (page > 1 ? " · Page " + page : ""));
        empty.setVisibility(result.movies.isEmpty() ? View.VISIBLE : View.GONE);
        movieRecycler.setVisibility(result.movies.isEmpty() ? View.GONE : View.VISIBLE);
        // The pagination row and grid hide together when the page has no movies, leaving only the
        // empty state.
        pagination.setVisibility(result.movies.isEmpty() ? View.GONE : View.VISIBLE);
        pageText.setText(result.pagination.currentPage + " / " + result.pagination.totalPages);
        previous.setEnabled(result.pagination.hasPreviousPage); next.setEnabled(result.pagination.hasNextPage);
        // Later taps on previous or next then step from the page the server actually returned.
        page = result.pagination.currentPage;
    }

    private void showError(String message) {
        if (!isAdded()) return;
        // Clears the grid so old movies are not shown beside the error message.
        setLoading(false); movies.submit(new ArrayList<>()); movieRecycler.setVisibility(View.GONE);
        pagination.setVisibility(View.GONE); empty.setVisibility(View.VISIBLE); emptyMessage.setText(message);
    }

    private void setLoading(boolean loading) {
        // The swipe spinner is stopped at the start of each load, so the progress bar alone shows
        // loading. The empty state is hidden until a result arrives.
        progress.setVisibility(loading ? View.VISIBLE : View.GONE); swipe.setRefreshing(false);
        empty.setVisibility(View.GONE);
    }

    private String sourceName() {
        // A linear scan of the configured sources. An unknown id falls back to the name "Server".
        for (SourceSite source : AppConfig.SOURCES) if (source.id.equals(sourceId)) return source.name;
        return "Server";
    }
}
