/*
 * Shared helpers for the Robolectric tests: the first base() call starts one MediaBackend over the
 * stubs/data directory and publishes its address in the nmplayer.api and nmplayer.iptv system
 * properties. reset() clears the static instance fields of ApiClient and AppPreferences before
 * each test. signIn() registers a new account and logs it in through AuthRepository. Replies
 * arrive on other threads, so await() drives the main looper while polling a condition, and the
 * tests below rely on it after every asynchronous step.
 */
package com.ralmeria.nmplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.AuthSession;
import com.ralmeria.nmplayer.network.ApiClient;
import com.ralmeria.nmplayer.repo.AuthRepository;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.MediaBackend;

/**
 * Starts the stand-in backend (stubs/MediaBackend.java) once on a free loopback port and points the
 * app at it through the nmplayer.api and nmplayer.iptv settings, which AppConfig reads once.
 */
public final class TestBackend {
    public static final String HOST = "media.stand-in.test";
    public static final String PASSWORD = "secret-pass";
    /**
     * Numbers registered accounts so each email is distinct within one JVM; incrementAndGet starts
     * at 1, so the first address is viewer1@….
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();
    /**
     * Created by the first base() call and never stopped, so every test class in the same JVM
     * shares it and its state.
     */
    private static MediaBackend backend;

    private TestBackend() {}

    /**
     * Synchronized so two first callers cannot both see null and start two servers.
     */
    public static synchronized String base() {
        if (backend == null) {
            try {
                // Port 0 lets the server pick a free port, which base() then reports; the data
                // path is resolved against the working directory.
                backend = new MediaBackend(Paths.get("stubs", "data").toAbsolutePath(), 0);
            } catch (Exception failure) {
                // Wraps the checked constructor failure so callers need no throws clause.
                throw new IllegalStateException(failure);
            }
            backend.start();
            // Set only after start(), so the address already holds the port that was chosen.
            System.setProperty("nmplayer.api", backend.base());
            System.setProperty("nmplayer.iptv", backend.base() + "/iptv");
        }
        return backend.base();
    }

    /** For @Before: the backend runs, and the app's singletons forget the previous test's Application. */
    public static void reset() {
        base();
        try {
            // Nulls each class's static instance field so the next access rebuilds it with this
            // test's Application; a missing field throws and is rethrown unchecked.
            for (Class<?> type : new Class<?>[]{ApiClient.class, AppPreferences.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Calls the stand-in directly, as another client would; answers the JSON body whatever the status. */
    public static JSONObject post(String path, JSONObject body) {
        try {
            // The path is appended to base() as is, so it must begin with "/".
            HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Sends the request and reads the status; a status of 400 or more keeps its body on
            // the error stream, hence the choice below.
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                // The reply must be a JSON object; an empty or non-JSON body throws and surfaces
                // as IllegalStateException.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Registers an account and answers its email (the identity to sign in with). */
    public static String register(String status, String expireDate) {
        // The third call in a run yields viewer3@…, so tests never collide on an existing account.
        String email = "viewer" + ACCOUNTS.incrementAndGet() + "@stand-in.test";
        try {
            // The registration reply is discarded; a rejected account only shows up later, when
            // sign-in fails.
            post("/stub/accounts", new JSONObject().put("emailOrPhone", email).put("password", PASSWORD)
                    .put("name", "Rahim Uddin").put("email", email).put("phone", "+8801700000000")
                    .put("referenceId", "REF-1001").put("status", status).put("expireDate", expireDate));
        } catch (Exception failure) {
            // JSONObject.put declares the checked JSONException, which is why this catch exists.
            throw new IllegalStateException(failure);
        }
        return email;
    }

    public static String futureDate() {
        // Thirty days ahead, cut to whole seconds, so toString gives an ISO-8601 instant with no
        // fractional part.
        return Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Signs in an ACTIVE account with a future expiry through the app's own AuthRepository. */
    public static AuthSession signIn() {
        // Runs first so the repository and the singletons it uses bind to this test's Application
        // and the backend address.
        reset();
        // Atomic references carry the callback's result out of the anonymous class to the polling
        // loop.
        AtomicReference<AuthSession> session = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        new AuthRepository(RuntimeEnvironment.getApplication()).login(HOST, register("ACTIVE", futureDate()), PASSWORD,
                new AuthRepository.SessionCallback() {
                    @Override public void onSuccess(AuthSession value) { session.set(value); }
                    @Override public void onError(String message, boolean unauthorized) { error.set(message); }
                });
        // Stops at whichever callback fires first; if neither fires within await's limit, the test
        // fails with a timeout.
        await(() -> session.get() != null || error.get() != null);
        if (session.get() == null) throw new AssertionError("Sign-in failed: " + error.get());
        return session.get();
    }

    /** Runs the main looper until the condition holds, while the backend answers on other threads. */
    public static void await(BooleanSupplier condition) {
        // One 15-second budget for the whole wait, not per poll.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task queued on the main looper, delivering callbacks that background
            // threads posted there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition met on the last poll still passes.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for the app");
            try {
                // A 10 ms pause lets the backend and worker threads progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException interrupted) {
                throw new AssertionError(interrupted);
            }
        }
    }
}
