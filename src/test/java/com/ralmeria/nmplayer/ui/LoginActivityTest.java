/*
 * Robolectric tests drive LoginActivity against the test backend, both through the sign-in form
 * and by starting it with a session already stored. They read each outcome from three places: the
 * error TextView, the next activity the shadow recorded, and the session in AppPreferences.
 * Results are awaited with TestBackend.await before any assertion, except the blank-form message,
 * which is read right after the click. The private helpers submit, awaitNextActivity and error are
 * the shared way tests enter input and observe results. The last test calls ApiClient directly
 * against a local HttpServer that answers with a non-JSON 502 page.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeria.nmplayer.NMPlayerApp;
import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;
import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.AuthSession;
import com.ralmeria.nmplayer.network.ApiClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Runs before each test, so accounts registered by an earlier test do not carry over.
     */
    @Before
    public void pointAtStandIn() {
        TestBackend.reset();
    }

    @Test
    public void launcherStartsAndLoginWithEmptyFieldsAsksForThem() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NMPlayerApp);
        // Resolving the launch intent through the package manager checks that the manifest really
        // makes LoginActivity the launcher, rather than assuming it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        // All three inputs are left blank, and the message is asserted immediately, with no await.
        activity.findViewById(R.id.loginButton).performClick();

        assertEquals("Hostname, email or phone, and password are required.", error(activity));
    }

    @Test
    public void signInWithAnActiveAccountSavesTheSessionAndOpensMain() {
        // register returns the email of a new account with the given status and expiry; the
        // account's password is TestBackend.PASSWORD.
        String email = TestBackend.register("ACTIVE", TestBackend.futureDate());
        LoginActivity activity = submit(TestBackend.HOST, email, TestBackend.PASSWORD);

        Intent next = awaitNextActivity(activity);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AuthSession session = AppPreferences.get(activity).getSession();
        assertEquals(email, session.user.email);
        assertEquals("https://" + TestBackend.HOST, session.host);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedSignInsShowTheirMessageAndStayOnLogin() {
        // Each row is host, identity and expected message: a suspended account, an expired
        // subscription, an unknown identity made by inserting +wrong before the @, and the
        // example.com hostname.
        String[][] cases = {
                {TestBackend.HOST, TestBackend.register("SUSPENDED", TestBackend.futureDate()), "Your account status is SUSPENDED."},
                {TestBackend.HOST, TestBackend.register("ACTIVE", "2020-01-01T00:00:00Z"), "Your subscription has expired."},
                {TestBackend.HOST, TestBackend.register("ACTIVE", TestBackend.futureDate()).replace("@", "+wrong@"), "Invalid email, phone or password."},
                {"example.com", "someone@stand-in.test", "Enter your real server hostname."},
        };
        for (String[] refused : cases) {
            // Each case gets a fresh activity from submit, so no text or state carries between
            // rows.
            LoginActivity activity = submit(refused[0], refused[1], TestBackend.PASSWORD);
            // Waits only for some error to appear; the exact wording is compared next.
            TestBackend.await(() -> !error(activity).isEmpty());

            assertEquals(refused[2], error(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertNull(AppPreferences.get(activity).getSession());
        }
    }

    @Test
    public void storedSessionWithAnExpiringTokenIsRefreshedThenOpensMain() throws Exception {
        AuthSession session = TestBackend.signIn();
        // Builds a three-part dot-separated token: a Base64 "{}" header, a payload whose exp claim
        // is 1000 seconds after the epoch (long past), and signature "x". The access token
        // therefore reads as expired while the stored refresh token is left as signIn made it.
        String expired = Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP) + "."
                + Base64.encodeToString(new JSONObject().put("exp", 1000).toString().getBytes(), Base64.NO_WRAP) + ".x";
        session.accessToken = expired;
        AppPreferences.get(RuntimeEnvironment.getApplication()).saveSession(session);

        // No intent or input is given; the activity acts on the stored session as soon as it is
        // set up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), awaitNextActivity(activity).getComponent().getClassName());
        // A changed access token shows the expired one was replaced by a refresh before Main
        // opened.
        assertNotEquals(expired, AppPreferences.get(activity).getSession().accessToken);
    }

    @Test
    public void signInOnAnotherDeviceEndsTheStoredSession() throws Exception {
        AuthSession session = TestBackend.signIn();
        // Signs the same account in again through the API, as a second device would; the stored
        // session is then expected to be ended.
        TestBackend.post("/api/auth/login", new JSONObject().put("hostname", session.host)
                .put("emailOrPhone", session.user.email).put("password", TestBackend.PASSWORD));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestBackend.await(() -> !error(activity).isEmpty());

        assertEquals("This account was signed in on another device.", error(activity));
        assertNull(AppPreferences.get(activity).getSession());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoredSessionTheBackendRefusesWithNoRefreshTokenStaysOnLogin() throws Exception {
        AuthSession session = TestBackend.signIn();
        // The exp of 4 000 000 000 seconds lies far in the future, so the token is not treated as
        // expired by its date, yet its signature part is "unknown". The empty refresh token leaves
        // no way to refresh.
        session.accessToken = Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP) + "."
                + Base64.encodeToString(new JSONObject().put("exp", 4_000_000_000L).toString().getBytes(), Base64.NO_WRAP) + ".unknown";
        session.refreshToken = "";
        AppPreferences.get(RuntimeEnvironment.getApplication()).saveSession(session);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for either outcome, so an unexpected navigation fails the assertions below instead
        // of timing out.
        TestBackend.await(() -> !error(activity).isEmpty() || shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("Your login session has expired.", error(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anErrorPageThatIsNotJsonKeepsItsStatus() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort().
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same HTML page with status 502; the declared length is the byte
        // length of the UTF-8 page.
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        gateway.start();
        try {
            // Carries the error from the callback to the test, which polls it.
            AtomicReference<ApiClient.ApiException> failure = new AtomicReference<>();
            ApiClient.get(RuntimeEnvironment.getApplication()).postAbsolute("http://127.0.0.1:" + gateway.getAddress().getPort()
                    + "/api/auth/login", new JSONObject(), new ApiClient.Callback<JSONObject>() {
                // A success for a 502 response fails the test.
                @Override public void onSuccess(JSONObject value) { throw new AssertionError(value); }
                @Override public void onError(ApiClient.ApiException error) { failure.set(error); }
            });
            TestBackend.await(() -> failure.get() != null);

            // With a body that is not JSON, the status code is kept, the message falls back to
            // "HTTP 502" and the raw page stays in responseBody.
            assertEquals(502, failure.get().statusCode);
            assertEquals("HTTP 502", failure.get().getMessage());
            assertTrue(failure.get().responseBody.contains("502 Bad Gateway"));
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            gateway.stop(0);
        }
    }

    /**
     * Builds a fresh activity, fills host, identity and password, and clicks Login; it returns at
     * once without waiting for the response.
     */
    private static LoginActivity submit(String host, String identity, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.hostInput)).setText(host);
        ((EditText) activity.findViewById(R.id.identityInput)).setText(identity);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    private static Intent awaitNextActivity(LoginActivity activity) {
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes
        // the intent it returns, so it must be captured on the same call that finds it non-null.
        Intent[] next = new Intent[1];
        TestBackend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String error(LoginActivity activity) {
        // An empty string means no error is shown yet; the waits above depend on that.
        return ((TextView) activity.findViewById(R.id.errorText)).getText().toString();
    }
}
