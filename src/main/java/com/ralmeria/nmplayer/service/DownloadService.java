/*
 * Runs movie downloads as an Android foreground service, one at a time on a single background
 * thread. The static start and cancel helpers send intents. onStartCommand turns a start into a
 * queued job and a cancel into a token in a shared set, which the copy loop polls between reads.
 * Each job streams the URL into a ".part" file beside a unique output name, writes progress and
 * final status to the download store, and broadcasts the token after every store write. A counter
 * of unfinished jobs decides when the service leaves the foreground and stops.
 */
package com.ralmeria.nmplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.DownloadItem;
import com.ralmeria.nmplayer.model.PlaybackHeaders;
import com.ralmeria.nmplayer.repo.DownloadStore;
import com.ralmeria.nmplayer.ui.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Foreground movie downloader. Requests send the saved User-Agent
 * plus optional Referer and Origin playback headers.
 */
public final class DownloadService extends Service {

    /**
     * Start and cancel are handled in onStartCommand. Changed is broadcast only to this package,
     * carrying the token, after each store update.
     */
    public static final String ACTION_START  = "com.ralmeria.nmplayer.DOWNLOAD_START";
    public static final String ACTION_CANCEL = "com.ralmeria.nmplayer.DOWNLOAD_CANCEL";
    public static final String ACTION_CHANGED = "com.ralmeria.nmplayer.DOWNLOAD_CHANGED";

    public static final String EXTRA_TOKEN   = "token";
    public static final String EXTRA_URL     = "url";
    public static final String EXTRA_TITLE   = "title";
    public static final String EXTRA_THUMBNAIL = "thumbnail";

    private static final String CHANNEL_ID = "nm_downloads";
    /**
     * All jobs share one notification id, so queued downloads share a single notification that
     * shows whichever job last posted to it.
     */
    private static final int NOTIFICATION_ID = 2801;

    /**
     * A single thread runs jobs in submission order, so a second start waits behind the first.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Tokens are added on the main thread and removed on the executor thread, which is why the set
     * is synchronized.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<>());
    private DownloadStore store;
    /**
     * Counts jobs that have started but not finished, including jobs still waiting in the executor
     * queue.
     */
    private final AtomicInteger activeJobs = new AtomicInteger();

    /**
     * Uses startForegroundService, which requires the service to call startForeground soon after;
     * onStartCommand does this for every start that has a URL.
     */
    public static void start(Context context, DownloadItem item) {
        Intent intent = new Intent(context, DownloadService.class)
                .setAction(ACTION_START)
                .putExtra(EXTRA_TOKEN, item.token)
                .putExtra(EXTRA_URL, item.downloadUrl)
                .putExtra(EXTRA_TITLE, item.title)
                .putExtra(EXTRA_THUMBNAIL, item.thumbnail);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * A plain start is enough here because cancel only records the token and never calls
     * startForeground.
     */
    public static void cancel(Context context, String token) {
        context.startService(new Intent(context, DownloadService.class)
                .setAction(ACTION_CANCEL)
                .putExtra(EXTRA_TOKEN, token));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The store is created before any command is handled, and runDownload later uses it from
        // the executor thread.
        store = new DownloadStore(this);
        createChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, and START_NOT_STICKY keeps the system from restarting
        // the service with a null intent.
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        if (ACTION_CANCEL.equals(action)) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) cancelled.add(token);
            // A cancel with no job running has nothing to clear the token later, so the service
            // stops at once; the token stays in the set until a loop with that token checks it or
            // a new start for that token clears it.
            if (activeJobs.get() == 0) stopSelf();
            return START_NOT_STICKY;
        }

        if (ACTION_START.equals(action)) {
            // A start with no token gets one built from the current time in milliseconds, so it
            // still has its own store entry.
            String token = value(intent, EXTRA_TOKEN, "download-" + System.currentTimeMillis());
            String url = value(intent, EXTRA_URL, "");
            String title = value(intent, EXTRA_TITLE, "Download");
            String thumbnail = value(intent, EXTRA_THUMBNAIL, "");
            // Without a URL there is nothing to fetch. The service stops only if no other job
            // still counts.
            if (url.isEmpty()) {
                if (activeJobs.get() == 0) stopSelf();
                return START_NOT_STICKY;
            }
            startForeground(NOTIFICATION_ID, notification(title, 0, true));
            // A restart drops a cancel left over from an earlier run of the same token.
            cancelled.remove(token);
            // The counter is raised before the job is queued, so the job's finally block can never
            // lower it below the true number of jobs.
            activeJobs.incrementAndGet();
            executor.execute(() -> runDownload(token, url, title, thumbnail));
        }
        return START_NOT_STICKY;
    }

    /**
     * Reuses the stored record when one exists. Fields not reset here, such as localPath, keep
     * their stored values until the job overwrites them.
     */
    private void runDownload(String token, String url, String title, String thumbnail) {
        DownloadItem item = store.find(token);
        if (item == null) item = new DownloadItem();
        item.token = token;
        item.title = title;
        item.thumbnail = thumbnail;
        item.downloadUrl = url;
        item.status = "downloading";
        item.error = "";
        item.percent = 0;
        store.upsert(item);
        changed(token);

        File temp = null;
        HttpURLConnection connection = null;
        try {
            // Uses the app's Movies folder on external storage, or internal files/downloads when
            // that folder is unavailable (null).
            File directory = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (directory == null) directory = new File(getFilesDir(), "downloads");
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IllegalStateException("Could not create the download folder.");
            }
            // For example, title "My: Film" with URL ".../a.MKV?x" gives "My_ Film.mkv", or "My_
            // Film (2).mkv" if that name already exists.
            File output = uniqueFile(directory, safeName(title) + extension(url));
            // Data goes to the .part file, so the final name appears only after the rename at the
            // end.
            temp = new File(output.getAbsolutePath() + ".part");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(60000);
            connection.setInstanceFollowRedirects(true);
            PlaybackHeaders headers = AppPreferences.get(this).getPlaybackHeaders();
            // An empty saved User-Agent falls back to the built-in string. Referer and Origin are
            // sent only when they are set.
            connection.setRequestProperty("User-Agent", headers.userAgent.isEmpty() ? "NMPlayerNative/2.0 (Android)" : headers.userAgent);
            if (!headers.referer.isEmpty()) connection.setRequestProperty("Referer", headers.referer);
            if (!headers.origin.isEmpty()) connection.setRequestProperty("Origin", headers.origin);

            // A status outside 200–299 is thrown here; the generic catch below stores its message
            // as the item's error.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("Download server returned HTTP " + code + ".");
            }

            // getContentLengthLong needs API 24. Both calls give -1 when the length is unknown,
            // and a total of zero or less makes progress indeterminate at 0%.
            long total = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? connection.getContentLengthLong()
                    : connection.getContentLength();
            long downloaded = 0L;
            long started = System.currentTimeMillis();
            long lastNotification = 0L;
            byte[] buffer = new byte[65536];
            try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), 65536);
                 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(temp), 65536)) {
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Cancellation is checked once per buffer. remove both detects the token and
                    // clears it, and throwing closes both streams before the catch deletes the
                    // temp file.
                    if (cancelled.remove(token)) throw new DownloadCancelled();
                    out.write(buffer, 0, read);
                    downloaded += read;
                    long now = System.currentTimeMillis();
                    // Progress is written at most every 700 ms. The first read always writes,
                    // because lastNotification starts at 0.
                    if (now - lastNotification >= 700L) {
                        // Percent is capped at 99 until the rename succeeds; 52,428,800 of
                        // 104,857,600 bytes gives 50. Speed is the average since start: 10,485,760
                        // bytes in 4,000 ms is 2,621,440 B/s, shown as "2.5 MB/s".
                        int percent = total > 0 ? (int) Math.min(99L, downloaded * 100L / total) : 0;
                        long elapsed = Math.max(1L, now - started);
                        long speed = downloaded * 1000L / elapsed;
                        item.percent = percent;
                        item.downloadedText = humanBytes(downloaded) + (total > 0 ? " / " + humanBytes(total) : "");
                        item.speedText = humanBytes(speed) + "/s";
                        item.status = "downloading";
                        store.upsert(item);
                        changed(token);
                        updateNotification(title, percent, total <= 0);
                        lastNotification = now;
                    }
                }
            }
            // renameTo reports failure by returning false rather than throwing, so the failure is
            // turned into an exception for the failed branch.
            if (!temp.renameTo(output)) {
                throw new IllegalStateException("Could not finish the downloaded file.");
            }
            item.localPath = output.getAbsolutePath();
            item.percent = 100;
            item.status = "complete";
            item.speedText = "";
            item.downloadedText = humanBytes(output.length());
            store.upsert(item);
            changed(token);
            updateNotification(title + " downloaded", 100, false);
        } catch (DownloadCancelled c) {
            if (temp != null) temp.delete();
            item.status = "cancelled";
            item.error = "Download cancelled";
            store.upsert(item);
            changed(token);
        } catch (Exception e) {
            if (temp != null) temp.delete();
            item.status = "failed";
            // Some exceptions carry no message, so a fixed text is stored instead of null.
            item.error = e.getMessage() == null ? "Download failed" : e.getMessage();
            store.upsert(item);
            changed(token);
        } finally {
            if (connection != null) connection.disconnect();
            // activeJobs is atomic, because this decrement runs on the executor thread while the
            // increment runs on the main thread. The service stops only after the last queued job
            // ends. A completed job leaves its final notification showing, "downloaded" at 100%;
            // a cancelled or failed one removes its progress notification.
            if (activeJobs.decrementAndGet() <= 0) {
                stopForeground(!"complete".equals(item.status));
                stopSelf();
            }
        }
    }

    /**
     * Tapping the notification opens MainActivity on the downloads tab. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent, and the notification stays ongoing, so it
     * cannot be swiped away, until percent reaches 100.
     */
    private Notification notification(String title, int percent, boolean indeterminate) {
        Intent open = new Intent(this, MainActivity.class).putExtra(MainActivity.EXTRA_OPEN_TAB, R.id.nav_downloads);
        PendingIntent pending = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(title)
                .setContentText(percent >= 100 ? "Download complete" : "Downloading…")
                .setProgress(100, percent, indeterminate)
                .setOngoing(percent < 100)
                .setOnlyAlertOnce(true)
                .setContentIntent(pending)
                .build();
    }

    /**
     * Posting again under the same id replaces the notification, and setOnlyAlertOnce keeps each
     * update from alerting again.
     */
    private void updateNotification(String title, int percent, boolean indeterminate) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification(title, percent, indeterminate));
    }

    /**
     * setPackage limits delivery to this app; receivers get only the token.
     */
    private void changed(String token) {
        sendBroadcast(new Intent(ACTION_CHANGED)
                .setPackage(getPackageName())
                .putExtra(EXTRA_TOKEN, token));
    }

    private void createChannel() {
        // Notification channels exist only from API 26. Low importance posts the notification
        // without sound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Movie downloads",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("NM Player download progress");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Only a missing extra gets the fallback; an empty string is returned as is.
     */
    private static String value(Intent intent, String key, String fallback) {
        String v = intent.getStringExtra(key);
        return v == null ? fallback : v;
    }

    /**
     * Replaces characters that common file systems reject with underscores. A title that is empty
     * after trimming becomes "Download".
     */
    private static String safeName(String value) {
        String s = value == null ? "Download" : value;
        s = s.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return s.isEmpty() ? "Download" : s;
    }

    /**
     * Matches anywhere in the URL, including the query, and checks ".mkv" before ".webm". Any
     * other URL gets ".mp4".
     */
    private static String extension(String url) {
        String lower = url.toLowerCase(Locale.US);
        if (lower.contains(".mkv")) return ".mkv";
        if (lower.contains(".webm")) return ".webm";
        return ".mp4";
    }

    /**
     * Tries "name (2).ext" through "name (9999).ext", then falls back to a name made from the
     * current time. dot > 0 keeps a name that starts with a dot whole.
     */
    private static File uniqueFile(File directory, String fileName) {
        File output = new File(directory, fileName);
        if (!output.exists()) return output;
        String name = fileName;
        String extension = "";
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            name = fileName.substring(0, dot);
            extension = fileName.substring(dot);
        }
        for (int i = 2; i < 10000; i++) {
            output = new File(directory, name + " (" + i + ")" + extension);
            if (!output.exists()) return output;
        }
        return new File(directory, System.currentTimeMillis() + extension);
    }

    /**
     * Uses 1024-based units: 1023 gives "1023 B" and 1536 gives "1.5 KB".
     */
    private static String humanBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format(Locale.US, "%.1f KB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.US, "%.1f MB", mb);
        return String.format(Locale.US, "%.2f GB", mb / 1024.0);
    }

    /**
     * Binding is not supported; the service runs only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        // Queued jobs that have not started are dropped without running their finally blocks, so
        // their store records stay as they were.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * A private checked exception keeps cancellation apart from real failures. It is caught before
     * the generic Exception.
     */
    private static final class DownloadCancelled extends Exception {}
}
