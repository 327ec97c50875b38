/*
 * Shows the signed-in user's account details and a countdown, updated every second, to the
 * account's expiry. When the view is created it checks the session through AuthRepository. On
 * success the fresh user is rendered; on failure the stored session is rendered with the error
 * message in the status line, or the user is logged out if no session is stored. The user field is
 * shared by render and the ticker, and the ticker does nothing until user is set. Logging out
 * clears auth and opens the login screen in a new task with the old one cleared.
 */
package com.ralmeria.nmplayer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.AuthSession;
import com.ralmeria.nmplayer.model.UserProfile;
import com.ralmeria.nmplayer.repo.AuthRepository;
import com.ralmeria.nmplayer.util.ThemeUtils;
import com.ralmeria.nmplayer.util.TimeUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

public final class ProfileFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AuthRepository auth;
    private ProgressBar loading;
    private View card;
    private TextView avatar;
    private TextView name;
    private TextView status;
    private TextView fullName;
    private TextView email;
    private TextView phone;
    private TextView reference;
    private TextView countdown;
    private TextView expiry;
    private UserProfile user;

    /**
     * Reposts itself every 1000 ms, from onStart until onStop removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            handler.postDelayed(this, 1_000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        auth = new AuthRepository(requireContext());
        loading = view.findViewById(R.id.loadingProgress);
        card = view.findViewById(R.id.profileCard);
        // Posted so that it runs after layout, setting the width to the smaller of 620dp and the
        // screen width minus 32dp; at density 2 on a 1080px screen that is min(1240, 1016) =
        // 1016px.
        card.post(() -> {
            int maxWidth = (int) (620 * getResources().getDisplayMetrics().density);
            int screenWidth = getResources().getDisplayMetrics().widthPixels - (int) (32 * getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams params = card.getLayoutParams();
            params.width = Math.min(maxWidth, screenWidth);
            card.setLayoutParams(params);
        });
        avatar = view.findViewById(R.id.avatarText);
        name = view.findViewById(R.id.nameText);
        status = view.findViewById(R.id.statusText);
        fullName = view.findViewById(R.id.fullNameText);
        email = view.findViewById(R.id.emailText);
        phone = view.findViewById(R.id.phoneText);
        reference = view.findViewById(R.id.referenceText);
        countdown = view.findViewById(R.id.countdownText);
        expiry = view.findViewById(R.id.expiryText);
        view.findViewById(R.id.historyButton).setOnClickListener(v -> startActivity(new Intent(requireContext(), HistoryActivity.class)));
        view.findViewById(R.id.themeButton).setOnClickListener(v -> ThemeUtils.toggle(requireContext()));
        view.findViewById(R.id.logoutButton).setOnClickListener(v -> new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Log out?")
                .setMessage("You will need your server credentials to sign in again.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Log out", (dialog, which) -> logout())
                .show());
        load();
    }

    /**
     * The card stays hidden behind the spinner until the callback renders it.
     */
    private void load() {
        loading.setVisibility(View.VISIBLE);
        card.setVisibility(View.GONE);
        auth.validateCurrentSession(new AuthRepository.SessionCallback() {
            @Override
            public void onSuccess(AuthSession session) {
                // The callback can arrive after the fragment is detached, and then the views and
                // requireContext can no longer be used.
                if (!isAdded()) return;
                user = session.user;
                render();
            }

            @Override
            public void onError(String message, boolean unauthorized) {
                if (!isAdded()) return;
                AuthSession session = auth.currentSession();
                if (session != null) {
                    user = session.user;
                    render();
                    // The error message replaces the status that render just set, while the cached
                    // details stay visible.
                    status.setText(message);
                } else {
                    // With neither a valid nor a stored session there is nothing to show, so the
                    // user is logged out.
                    logout();
                }
            }
        });
    }

    private void render() {
        loading.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);
        // The display name is the user's name, or else the email, or else "User".
        String displayName = user.name.isEmpty() ? (user.email.isEmpty() ? "User" : user.email) : user.name;
        avatar.setText(initials(displayName));
        name.setText(displayName);
        status.setText(user.status.isEmpty() ? "UNKNOWN" : user.status.toUpperCase(Locale.US));
        fullName.setText(value(user.name));
        email.setText(value(user.email));
        phone.setText(value(user.phone));
        reference.setText(value(user.referenceId));
        // A parsed time above 0 counts as valid; otherwise the raw string, or "Not provided", is
        // shown.
        long expiresAt = TimeUtils.parseDate(user.expireDate);
        expiry.setText(expiresAt > 0 ? TimeUtils.formatDate(expiresAt) : value(user.expireDate));
        updateCountdown();
    }

    private void updateCountdown() {
        if (user == null) return;
        long expiresAt = TimeUtils.parseDate(user.expireDate);
        // The countdown is clamped at 0, so a past or unparsed date shows 0d 00h 00m 00s; 90061 s
        // left shows as 1d 01h 01m 01s.
        long seconds = Math.max(0, expiresAt - System.currentTimeMillis()) / 1000;
        long days = seconds / 86_400;
        long hours = (seconds % 86_400) / 3_600;
        long minutes = (seconds % 3_600) / 60;
        long remainingSeconds = seconds % 60;
        countdown.setText(String.format(Locale.US, "%dd %02dh %02dm %02ds", days, hours, minutes, remainingSeconds));
    }

    private void logout() {
        auth.logout();
        Intent intent = new Intent(requireContext(), LoginActivity.class);
        // Clearing the task means Back cannot return to the profile after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Takes the first character of the first and last whitespace-separated words, so "ada byron
     * king" gives "AK" and a single word gives one letter.
     */
    private static String initials(String value) {
        String[] parts = value.trim().split("\\s+");
        if (parts.length == 0) return "U";
        String first = parts[0].substring(0, 1);
        String last = parts.length > 1 ? parts[parts.length - 1].substring(0, 1) : "";
        return (first + last).toUpperCase(Locale.US);
    }

    /**
     * Both null and empty fields show as "Not provided".
     */
    private static String value(String value) {
        return value == null || value.isEmpty() ? "Not provided" : value;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ticker starts on every start, and updateCountdown returns early until load has set
        // user.
        handler.post(ticker);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(ticker);
        super.onStop();
    }
}
