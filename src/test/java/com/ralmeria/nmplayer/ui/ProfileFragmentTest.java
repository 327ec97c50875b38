/*
 * Robolectric tests cover the Profile tab inside MainActivity and the HistoryActivity it opens:
 * the user card and its ticking countdown, what happens when session validation fails, fields the
 * account lacks, logout, watch history and the theme button. build() grants POST_NOTIFICATIONS,
 * starts MainActivity directly on the Profile tab and records its controller. openProfile()
 * additionally waits for the profile card to appear. The @After hook closes every recorded
 * controller. text() looks views up inside fragmentContainer, so where the activity has a view
 * with the same id, as with themeButton, the fragment's view is the one read.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;
import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.AuthSession;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.repo.AuthRepository;
import com.ralmeria.nmplayer.repo.WatchHistoryStore;
import com.ralmeria.nmplayer.util.TimeUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * Every controller a test builds is added here so closeActivities can close it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity activity;

    /** Old activities would otherwise be recreated when a later test's application sets the theme. */
    @After
    public void closeActivities() {
        // Closing runs each activity through to destroy.
        controllers.forEach(ActivityController::close);
    }

    @Test
    public void profileShowsTheSignedInUserWithATickingCountdown() {
        AuthSession session = TestBackend.signIn();
        openProfile();

        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgress).getVisibility());
        // The avatar shows the initials of "Rahim Uddin".
        assertEquals("RU", text(R.id.avatarText));
        assertEquals("Rahim Uddin", text(R.id.nameText));
        assertEquals("ACTIVE", text(R.id.statusText));
        assertEquals("Rahim Uddin", text(R.id.fullNameText));
        assertEquals(session.user.email, text(R.id.emailText));
        assertEquals("+8801700000000", text(R.id.phoneText));
        assertEquals("REF-1001", text(R.id.referenceText));
        // The expiry uses TimeUtils' date formatting of the stored expireDate.
        assertEquals(TimeUtils.formatDate(TimeUtils.parseDate(session.user.expireDate)), text(R.id.expiryText));
        // The countdown reads the wall clock; blanking it shows that Robolectric's clock re-fires the ticker each second.
        for (int second = 0; second < 2; second++) {
            // Either 29 or 30 days is accepted, because the time left depends on when the test
            // runs; the failure message shows the actual text.
            assertTrue(text(R.id.countdownText), text(R.id.countdownText).matches("(29|30)d \\d\\dh \\d\\dm \\d\\ds"));
            ((TextView) activity.findViewById(R.id.countdownText)).setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void failedValidationShowsTheStoredUserOrLogsOutWithoutASession() throws Exception {
        AuthSession session = TestBackend.signIn();
        // A second login of the same account is expected to make validation of the stored session
        // fail.
        TestBackend.post("/api/auth/login", new JSONObject().put("hostname", session.host)
                .put("emailOrPhone", session.user.email).put("password", TestBackend.PASSWORD));
        // Built without waiting for the card, because validation sends the user back to Login
        // instead.
        activity = build();
        Intent login = awaitNextActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(AppPreferences.get(activity).getSession());

        // A fresh session whose expiry is changed only in local storage to a past date.
        session = TestBackend.signIn();
        session.user.expireDate = "2020-01-01T00:00:00Z";
        AppPreferences.get(RuntimeEnvironment.getApplication()).saveSession(session);
        openProfile();
        // For an expired subscription, the stored user is still shown, the countdown is zero and
        // the session is kept.
        assertEquals("Your subscription has expired.", text(R.id.statusText));
        assertEquals("Rahim Uddin", text(R.id.nameText));
        assertEquals("0d 00h 00m 00s", text(R.id.countdownText));
        assertNotNull(AppPreferences.get(activity).getSession());
    }

    @Test
    public void fieldsTheAccountLacksShowNotProvided() throws Exception {
        // Reset so the account registered next, which has no phone or reference, is the one that
        // signs in.
        TestBackend.reset();
        String email = "no-phone@stand-in.test";
        TestBackend.post("/stub/accounts", new JSONObject().put("emailOrPhone", email).put("password", TestBackend.PASSWORD)
                .put("name", "Nadia").put("email", email).put("status", "ACTIVE").put("expireDate", TestBackend.futureDate()));
        // Signs in through AuthRepository directly; the callbacks are empty because the test waits
        // for the saved session instead.
        new AuthRepository(RuntimeEnvironment.getApplication()).login(TestBackend.HOST, email, TestBackend.PASSWORD,
                new AuthRepository.SessionCallback() {
                    @Override public void onSuccess(AuthSession value) {}
                    @Override public void onError(String message, boolean unauthorized) {}
                });
        TestBackend.await(() -> AppPreferences.get(RuntimeEnvironment.getApplication()).getSession() != null);
        openProfile();

        // A single-word name gives a single initial.
        assertEquals("N", text(R.id.avatarText));
        assertEquals("Not provided", text(R.id.phoneText));
        assertEquals("Not provided", text(R.id.referenceText));
    }

    @Test
    public void logoutAsksFirstThenClearsTheSessionAndOpensLoginOnANewTask() {
        TestBackend.signIn();
        openProfile();
        // Logout first shows a confirmation dialog; the session is still stored and nothing has
        // been started.
        activity.findViewById(R.id.logoutButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppPreferences.get(activity).getSession());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before checking its effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AppPreferences.get(activity).getSession());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking both flags checks that NEW_TASK and CLEAR_TASK are both set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void watchHistoryListsEntriesThatOpenDetailsAndClearsAfterAsking() {
        TestBackend.signIn();
        WatchHistoryStore store = new WatchHistoryStore(RuntimeEnvironment.getApplication());
        // 30 of 120 minutes watched on server-1, and 90 seconds of 600 seconds on server-2.
        store.save(entry("server-1", "/movie/the-silent-harbor/", "The Silent Harbor", 30 * 60_000L, 120 * 60_000L));
        store.save(entry("server-2", "/watch/monsoon-letters", "Monsoon Letters", 90_000L, 600_000L));
        openProfile();
        activity.findViewById(R.id.historyButton).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, opened);
        controllers.add(controller);
        HistoryActivity history = controller.setup().get();
        // Lets the history list finish loading before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recycler = history.findViewById(R.id.historyRecycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Position 0 holds Monsoon Letters, the entry saved last.
        View newest = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Monsoon Letters", ((TextView) newest.findViewById(R.id.titleText)).getText().toString());
        // 90 000 ms and 600 000 ms format as 01:30 and 10:00, and 90 000 / 600 000 gives progress
        // 15.
        assertEquals("01:30 / 10:00", ((TextView) newest.findViewById(R.id.progressText)).getText().toString());
        assertEquals(15, ((ProgressBar) newest.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, history.findViewById(R.id.emptyState).getVisibility());

        newest.performClick();
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("/watch/monsoon-letters", details.getStringExtra("detail_url"));
        assertEquals("server-2", details.getStringExtra("source_id"));

        history.findViewById(R.id.clearButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the dialog has not cleared anything yet; both entries remain until it is
        // confirmed.
        assertEquals(2, store.all().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.all().isEmpty());
        // After clearing, the list is empty, the empty state shows and the clear button hides.
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyState).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.clearButton).getVisibility());

        history.findViewById(R.id.backButton).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void themeButtonSwitchesTheTheme() {
        TestBackend.signIn();
        openProfile();
        assertTrue(AppPreferences.get(activity).isDarkTheme());

        // The lookup is scoped to the fragment container, so the click reaches the Profile tab's
        // theme button.
        activity.findViewById(R.id.fragmentContainer).findViewById(R.id.themeButton).performClick();

        assertFalse(AppPreferences.get(activity).isDarkTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    private MainActivity build() {
        // The notification permission is granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_OPEN_TAB, R.id.nav_profile));
        controllers.add(controller);
        return controller.setup().get();
    }

    private void openProfile() {
        activity = build();
        TestBackend.await(() -> activity.findViewById(R.id.profileCard).getVisibility() == View.VISIBLE);
    }

    private Intent awaitNextActivity() {
        Intent[] next = new Intent[1];
        // The intent is captured on the same call that finds it, since getNextStartedActivity
        // removes what it returns.
        TestBackend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static WatchHistoryItem entry(String sourceId, String detailUrl, String title, long position, long duration) {
        WatchHistoryItem item = new WatchHistoryItem();
        item.sourceId = sourceId;
        item.detailUrl = detailUrl;
        item.title = title;
        item.currentTime = position;
        item.duration = duration;
        return item;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(R.id.fragmentContainer).findViewById(id)).getText().toString();
    }
}
