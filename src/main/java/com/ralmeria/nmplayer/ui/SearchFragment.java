/*
 * Runs a movie search screen: a text field and a grid of selectable sources feed a query into
 * MovieRepository, and the results fill a movie grid whose taps open the details screen. With one
 * source selected the search is paged, and the page counter follows the pagination that source
 * reports. With several sources, each is asked for its first page in parallel, the results are
 * merged and paging is hidden. The source selection is handed to AppPreferences through the
 * adapter's selection callback and read back when the view is built, and each result or error
 * handler checks that the fragment is still added before touching views.
 */
package com.ralmeria.nmplayer.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.adapter.MovieAdapter;
import com.ralmeria.nmplayer.adapter.SourceAdapter;
import com.ralmeria.nmplayer.data.AppConfig;
import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.Movie;
import com.ralmeria.nmplayer.model.MoviePage;
import com.ralmeria.nmplayer.model.SourceSite;
import com.ralmeria.nmplayer.repo.MovieRepository;
import com.ralmeria.nmplayer.util.Navigation;
import com.ralmeria.nmplayer.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SearchFragment extends Fragment {

    private MovieRepository repository;
    private EditText input;
    private TextView resultTitle;
    private TextView emptyMessage;
    private TextView pageText;
    private SourceAdapter sources;
    private MovieAdapter adapter;
    private LinearLayout empty;
    private LinearLayout pagination;
    private View previous;
    private View next;
    private ProgressBar progress;
    /**
     * Page asked of a single source. It starts at 1, is reset to 1 by each new search from the
     * button or keyboard, and is then overwritten by the page the source reports.
     */
    private int page = 1;
    private String lastQuery = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        repository = new MovieRepository(requireContext());
        input = view.findViewById(R.id.searchInput);
        resultTitle = view.findViewById(R.id.resultTitle);
        emptyMessage = view.findViewById(R.id.emptyMessage);
        pageText = view.findViewById(R.id.pageText);
        progress = view.findViewById(R.id.loadingProgress);
        empty = view.findViewById(R.id.emptyState);
        pagination = view.findViewById(R.id.paginationRow);
        previous = view.findViewById(R.id.previousButton);
        next = view.findViewById(R.id.nextButton);
        // Tapping a movie opens the details screen with its fields passed as intent extras.
        adapter = new MovieAdapter(movie -> Navigation.openMovie(requireContext(), movie));
        RecyclerView movieRecycler = view.findViewById(R.id.movieRecycler);
        // Column count comes from screen width, so wider screens show more posters per row.
        movieRecycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.movieSpanCount(requireContext())));
        movieRecycler.setAdapter(adapter);

        // Each selection the adapter reports is saved, and getSearchSources below reads it back on
        // the next visit.
        sources = new SourceAdapter(AppConfig.SOURCES, true, selected -> AppPreferences.get(requireContext()).saveSearchSources(selected));
        List<String> selectedSources = AppPreferences.get(requireContext()).getSearchSources();
        // "all" expands to every configured source.
        if (selectedSources.contains("all")) {
            selectedSources = new ArrayList<>();
            for (SourceSite site : AppConfig.SOURCES) {
                selectedSources.add(site.id);
            }
        }
        // Applies the stored choices, with "all" already expanded to real ids, before the grid is
        // attached.
        sources.select(selectedSources);
        RecyclerView sourceRecycler = view.findViewById(R.id.sourceRecycler);
        sourceRecycler.setLayoutManager(new GridLayoutManager(requireContext(), UiUtils.sourceSpanCount(requireContext())));
        sourceRecycler.setAdapter(sources);

        // A new search always restarts at page 1; only the previous and next buttons change the
        // page without resetting it.
        view.findViewById(R.id.searchButton).setOnClickListener(v -> {
            page = 1;
            search();
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the keyboard's search action and a hardware Enter key. Returning true
            // consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                page = 1;
                search();
                return true;
            }
            return false;
        });
        previous.setOnClickListener(v -> {
            // The page never drops below 1. Next has no guard here and relies on its enabled
            // state, which is set from the source's hasNextPage.
            if (page > 1) {
                page--;
                search();
            }
        });
        next.setOnClickListener(v -> {
            page++;
            search();
        });
        input.requestFocus();
    }

    /**
     * Validates the trimmed query, clears the grid and shows the spinner, then picks the
     * single-source or multi-source path by how many sources are selected.
     */
    private void search() {
        String query = input.getText().toString().trim();
        if (query.isEmpty()) {
            input.setError("Enter a movie or show name");
            return;
        }
        lastQuery = query;
        setLoading(true);
        // Clearing first keeps old results from showing under the "Searching…" title while the
        // request runs.
        adapter.submit(new ArrayList<>());
        List<String> selected = sources.selectedIds();
        if (selected.size() > 1) {
            searchMany(query, selected);
        } else {
            searchOne(query, selected.get(0));
        }
    }

    private void searchOne(String query, String sourceId) {
        repository.search(sourceId, query, page, new MovieRepository.Callback<MoviePage>() {
            @Override
            public void onSuccess(MoviePage value) {
                if (!isAdded()) return;
                // setLoading hides the empty view and the paging row, so it must run before the
                // visibility calls below or it would undo them.
                setLoading(false);
                adapter.submit(value.movies);
                resultTitle.setText("Results for “" + query + "”");
                empty.setVisibility(value.movies.isEmpty() ? View.VISIBLE : View.GONE);
                emptyMessage.setText("No matching titles were found.");
                pagination.setVisibility(value.movies.isEmpty() ? View.GONE : View.VISIBLE);
                // Uses the page the source reports rather than the one requested. For example,
                // pressing next on page 3 asks for 4, and whatever currentPage comes back is shown
                // as "4 / totalPages" and becomes the base for the next step.
                page = value.pagination.currentPage;
                pageText.setText(page + " / " + value.pagination.totalPages);
                previous.setEnabled(value.pagination.hasPreviousPage);
                next.setEnabled(value.pagination.hasNextPage);
            }

            @Override
            public void onError(String message) {
                showError(message);
            }
        });
    }

    /**
     * Sends one first-page request per source id. Each callback adds its movies, and the last of
     * the ids.size() callbacks to finish, whether it succeeded or failed, renders the merged list.
     */
    private void searchMany(String query, List<String> ids) {
        page = 1;
        // The synchronized list and atomic counters let callbacks that finish in any order add
        // results and count down without losing updates.
        List<Movie> results = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger remaining = new AtomicInteger(ids.size());
        AtomicInteger failures = new AtomicInteger();
        for (String id : ids) {
            repository.search(id, query, 1, new MovieRepository.Callback<MoviePage>() {
                @Override
                public void onSuccess(MoviePage value) {
                    results.addAll(value.movies);
                    done();
                }

                @Override
                public void onError(String message) {
                    failures.incrementAndGet();
                    done();
                }

                private void done() {
                    // The counter is decremented even when the fragment is detached, and only the
                    // callback that brings it to zero renders. With 3 ids, that is the third
                    // completion.
                    if (remaining.decrementAndGet() != 0 || !isAdded()) return;
                    setLoading(false);
                    // Copies the shared list so the adapter gets its own snapshot.
                    adapter.submit(new ArrayList<>(results));
                    resultTitle.setText("Results for “" + query + "” · " + ids.size() + " servers");
                    empty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    // Separates total failure from empty answers. With 3 servers, 3 failures and
                    // no movies give the failure message, while 1 failure plus 2 empty replies
                    // give "No matching titles were found."
                    emptyMessage.setText(results.isEmpty() ? (failures.get() == ids.size() ? "All selected servers failed to respond." : "No matching titles were found.") : "");
                    pagination.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Both states hide the empty view and the paging row, and callers reveal them afterwards.
     * Turning loading off keeps the current title, so callers set the final title themselves.
     */
    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        empty.setVisibility(View.GONE);
        pagination.setVisibility(View.GONE);
        resultTitle.setText(loading ? "Searching…" : resultTitle.getText());
    }

    /**
     * Shows the message in the empty view in place of results, unless the fragment has already
     * been detached.
     */
    private void showError(String message) {
        if (!isAdded()) return;
        setLoading(false);
        empty.setVisibility(View.VISIBLE);
        emptyMessage.setText(message);
        pagination.setVisibility(View.GONE);
        resultTitle.setText("Search failed");
    }

}
