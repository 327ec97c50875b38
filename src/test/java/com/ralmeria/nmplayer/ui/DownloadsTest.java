/*
 * Drives the download flow against the backend: picking a quality on the details screen,
 * DownloadService writing the file, posting its notification and broadcasting changes, and the
 * Downloads tab showing, cancelling, retrying, removing and clearing items. request() repeats what
 * the details screen does for a chosen quality and leaves the service's start intent queued.
 * runService() builds the service from the oldest queued intent. finished() waits until the
 * service stops itself and then rereads the item by token from DownloadStore. Results are always
 * read back from the store, not from the object request() returned.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;
import com.ralmeria.nmplayer.model.DownloadItem;
import com.ralmeria.nmplayer.repo.DownloadStore;
import com.ralmeria.nmplayer.repo.MovieRepository;
import com.ralmeria.nmplayer.service.DownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * The colon shows how the saved file name is made safe: it becomes "Iron Night_ Redux.mp4".
     */
    private static final String TITLE = "Iron Night: Redux";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same saved downloads that the service and the Downloads tab work on.
     */
    private final DownloadStore store = new DownloadStore(app);

    @Before
    public void signIn() {
        TestBackend.signIn();
    }

    @Test
    public void detailsDownloadListsTheQualitiesAndThePickedOneIsStoredAndStartsTheService() {
        // Only the detail path is given; the title stored below comes from the loaded details.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, new Intent(app, DetailsActivity.class)
                .putExtra(DetailsActivity.EXTRA_DETAIL_URL, "/movie/the-silent-harbor/")).setup().get();
        TestBackend.await(() -> activity.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        activity.findViewById(R.id.downloadButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView qualities = dialog.findViewById(R.id.qualityRecycler);
        // Qualities load after the dialog opens, so the test waits until both rows are laid out.
        TestBackend.await(() -> qualities.getChildCount() == 2);
        assertEquals("1080p", text(qualities.getChildAt(0), R.id.labelText));
        assertEquals("512.0 KB", text(qualities.getChildAt(0), R.id.sizeText));

        // Picking a quality closes the dialog at once; the item reaches the store only after the
        // download is created asynchronously.
        qualities.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        TestBackend.await(() -> !store.all().isEmpty());
        DownloadItem item = store.all().get(0);
        assertEquals("The Silent Harbor", item.title);
        // finished() runs the service that the pick started; 262144 bytes (256 × 1024) is the
        // whole file the backend serves.
        assertEquals(262144, new File(finished(item).localPath).length());

        // For this title no formats are found, so the dialog shows the error text instead of rows.
        DetailsActivity trailer = Robolectric.buildActivity(DetailsActivity.class, new Intent(app, DetailsActivity.class)
                .putExtra(DetailsActivity.EXTRA_DETAIL_URL, "/movie/midnight-relay/")).setup().get();
        TestBackend.await(() -> trailer.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        trailer.findViewById(R.id.downloadButton).performClick();
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.errorText);
        TestBackend.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No formats were found for this stream.", error.getText().toString());
    }

    @Test
    public void serviceSavesTheFileUnderTheSafeTitleWithNotificationAndBroadcasts() {
        DownloadItem item = finished(request(TITLE));

        assertEquals("complete", item.status);
        assertEquals(100, item.percent);
        // Saved under the app's external Movies directory, with the colon in the title replaced by
        // an underscore.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Iron Night_ Redux.mp4");
        assertEquals(file.getAbsolutePath(), item.localPath);
        assertEquals(262144, file.length());
        // 262144 bytes divided by 1024 gives the "256.0 KB" text.
        assertEquals("256.0 KB", item.downloadedText);
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(2801);
        assertEquals(TITLE + " downloaded", shadowOf(notice).getContentTitle().toString());
        // Tapping the notification opens MainActivity on the Downloads tab.
        assertEquals(R.id.nav_downloads, shadowOf(notice.contentIntent).getSavedIntent().getIntExtra(MainActivity.EXTRA_OPEN_TAB, 0));
        // The service broadcasts ACTION_CHANGED with the item's token, which listeners use to find
        // the changed item.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> DownloadService.ACTION_CHANGED.equals(sent.getAction())
                && item.token.equals(sent.getStringExtra(DownloadService.EXTRA_TOKEN))));
    }

    @Test
    public void sameTitleAgainGetsANumberedFileAndAnHttpErrorEndsFailed() {
        String first = finished(request(TITLE)).localPath;
        // A second download of the same title gets " (2)" before the extension, and the first file
        // is kept.
        assertEquals(first.replace(".mp4", " (2).mp4"), finished(request(TITLE)).localPath);
        assertTrue(new File(first).exists());

        // Built by hand so its address points at a file the backend answers with 404.
        DownloadItem missing = new DownloadItem();
        missing.token = "missing";
        missing.downloadUrl = TestBackend.base() + "/api/download/file/missing";
        // Stored before the service starts, the same order request() uses.
        store.upsert(missing);
        DownloadService.start(app, missing);
        DownloadItem failed = finished(missing);

        assertEquals("failed", failed.status);
        assertEquals("Download server returned HTTP 404.", failed.error);
        // A failed download posts no notification under that id.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(2801));
    }

    @Test
    public void downloadsTabListsItemsFollowsTheServiceAndPlaysTheFile() {
        // The service has not run yet, so the tab shows the item as active with a Cancel button
        // and no Play button.
        DownloadItem item = request(TITLE);
        MainActivity activity = openDownloadsTab();
        // The stats read saved, active and complete counts.
        assertEquals("1 saved · 1 active · 0 complete", stats(activity));
        assertEquals("Cancel", text(row(activity), R.id.cancelButton));
        assertEquals(View.GONE, row(activity).findViewById(R.id.playButton).getVisibility());

        runService();
        // The tab updates to the finished state without being reopened.
        TestBackend.await(() -> stats(activity).equals("1 saved · 0 active · 1 complete"));
        row(activity).findViewById(R.id.playButton).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the local file path as its url, with the proxy off.
        assertEquals(store.find(item.token).localPath, Uri.parse(play.getStringExtra("url")).getPath());
        assertFalse(play.getBooleanExtra("use_proxy", true));
    }

    @Test
    public void cancelStopsAnActiveDownloadAndRetryStartsItAgain() throws Exception {
        DownloadItem item = request(TITLE);
        MainActivity activity = openDownloadsTab();
        View cancel = row(activity).findViewById(R.id.cancelButton);
        // Created but not started, so the first start command can be sent while the store's lock
        // is held.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create();
        // The download thread waits at its first store access until the cancel request is in.
        synchronized (serviceStore(service)) {
            service.startCommand(0, 1);
            // The cancel click queues a second service intent, which is delivered as start id 2
            // while the download thread is still held.
            cancel.performClick();
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        }
        // The status label shows the status in capitals.
        TestBackend.await(() -> text(row(activity), R.id.statusText).equals("CANCELLED"));
        assertEquals("Download cancelled", store.find(item.token).error);
        assertEquals("1 saved · 0 active · 0 complete", stats(activity));

        // On a cancelled row the same button now reads Retry.
        assertEquals("Retry", text(row(activity), R.id.cancelButton));
        // Retry marks the item active at once and queues a new start intent, which runService()
        // then delivers.
        row(activity).findViewById(R.id.cancelButton).performClick();
        assertEquals("1 saved · 1 active · 0 complete", stats(activity));
        runService();
        TestBackend.await(() -> text(row(activity), R.id.statusText).equals("COMPLETE"));
    }

    @Test
    public void removeAfterTheDialogDeletesItemAndFileAndClearDropsTheCompleted() {
        // Sets up two completed downloads and one failed item stored by hand, so the tab starts at
        // 3 saved and 2 complete.
        finished(request(TITLE));
        File removed = new File(finished(request("Desert Line")).localPath);
        DownloadItem failed = new DownloadItem();
        failed.token = "failed-one";
        failed.status = "failed";
        store.upsert(failed);
        MainActivity activity = openDownloadsTab();
        assertEquals("3 saved · 0 active · 2 complete", stats(activity));

        // The row at position 1 is the one whose file is checked below; removal waits until the
        // dialog's positive button is pressed.
        row(activity, 1).findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> stats(activity).equals("2 saved · 0 active · 1 complete"));
        assertFalse(removed.exists());

        // Clear drops only completed items; the failed one stays, and the button hides once no
        // completed item is left.
        activity.findViewById(R.id.clearButton).performClick();
        assertEquals("1 saved · 0 active · 0 complete", stats(activity));
        assertEquals("failed-one", store.all().get(0).token);
        assertEquals(View.GONE, activity.findViewById(R.id.clearButton).getVisibility());
    }

    @Test
    public void aStartWithoutAnAddressLeavesTheRunningDownloadGoing() throws Exception {
        DownloadItem item = request(TITLE);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create();
        synchronized (serviceStore(service)) {
            service.startCommand(0, 1);
            // An item with no download address is started while the first download is held by the
            // lock.
            DownloadService.start(app, new DownloadItem());
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            // Checked while the lock is still held, so the first download cannot have finished
            // yet.
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
        }
        // The service stops itself only after the first download completes.
        TestBackend.await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("complete", store.find(item.token).status);
    }

    private static Object serviceStore(ServiceController<DownloadService> service) throws Exception {
        // Reads the private store field; its object is the monitor the tests lock, and renaming
        // the field makes this throw.
        Field field = DownloadService.class.getDeclaredField("store");
        field.setAccessible(true);
        return field.get(service.get());
    }

    /** What DetailsActivity does with a chosen quality: create the download, store it, start the service. */
    private DownloadItem request(String title) {
        AtomicReference<DownloadItem> created = new AtomicReference<>();
        // Any error from creating the download fails the test through the AssertionError.
        new MovieRepository(app).createDownload(TestBackend.base() + "/media/sample.mp4", "720p", title, "",
                new MovieRepository.Callback<DownloadItem>() {
                    @Override public void onSuccess(DownloadItem value) { created.set(value); }
                    @Override public void onError(String message) { throw new AssertionError(message); }
                });
        TestBackend.await(() -> created.get() != null);
        // Stored, then started, in the order the details screen uses.
        store.upsert(created.get());
        DownloadService.start(app, created.get());
        return created.get();
    }

    /** Starts the service from the intent the app sent, as the host would. */
    private DownloadService runService() {
        // Takes the oldest start intent the app sent and delivers it with start id 1.
        return Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    private DownloadItem finished(DownloadItem item) {
        DownloadService service = runService();
        // The service stops itself when its work is done; the item is then reread by token to see
        // what the service saved.
        TestBackend.await(() -> shadowOf(service).isStoppedBySelf());
        return store.find(item.token);
    }

    private MainActivity openDownloadsTab() {
        // EXTRA_OPEN_TAB with the Downloads menu id opens that tab directly.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_OPEN_TAB, R.id.nav_downloads)).setup().get();
    }

    private static View row(MainActivity activity) {
        return row(activity, 0);
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.downloadRecycler);
        // Rows are bound only after layout, so this waits for a view holder at that position.
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String stats(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.statsText)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
