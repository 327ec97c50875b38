/*
 * Signs a user in against a server chosen by hostname, stores the resulting AuthSession in
 * AppPreferences, and on each validation checks that the account is still bound to this device.
 * Both login and validateCurrentSession end in validateDevice, which posts the device-session
 * check. That check saves the session only when the server's lastLogin still matches the stored
 * marker and the user has no access problem. Access tokens are refreshed first when they expire
 * within 60 seconds, and a 401 from the device check triggers one refresh and one retry.
 */
package com.ralmeria.nmplayer.repo;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.AuthSession;
import com.ralmeria.nmplayer.model.UserProfile;
import com.ralmeria.nmplayer.network.ApiClient;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class AuthRepository {
    /**
     * Receives the outcome of an auth operation. The unauthorized flag is true only for a device
     * mismatch, a 409, or a 401 from the device check that was not retried. Input, refresh,
     * network and access-problem errors pass false.
     */
    public interface SessionCallback {
        void onSuccess(AuthSession session);
        void onError(String message, boolean unauthorized);
    }

    private final AppPreferences preferences;
    private final ApiClient api;

    public AuthRepository(Context context) {
        preferences = AppPreferences.get(context);
        api = ApiClient.get(context);
    }

    /**
     * Returns whatever session is stored, without checking token expiry or the device binding;
     * validateCurrentSession does those checks.
     */
    public AuthSession currentSession() {
        return preferences.getSession();
    }

    /**
     * Checks input locally, posts the credentials, builds a session from the response and passes
     * it to validateDevice with retry enabled. The caller's callback therefore fires only after
     * the device check.
     */
    public void login(String hostInput, String identity, String password,
                      SessionCallback callback) {
        String host = normalizeHost(hostInput);
        if (host.isEmpty() || identity.trim().isEmpty() || password.isEmpty()) {
            callback.onError("Hostname, email or phone, and password are required.",
                    false);
            return;
        }
        try {
            Uri uri = Uri.parse(host);
            String parsedHost = uri.getHost();
            // Rejects a missing host and any host starting with "example.", so placeholder input
            // fails before any network call.
            if (parsedHost == null || parsedHost.isEmpty()
                    || parsedHost.startsWith("example.")) {
                callback.onError("Enter your real server hostname.", false);
                return;
            }
        } catch (Exception ignored) {
            callback.onError("Enter a valid server hostname.", false);
            return;
        }

        JSONObject body = new JSONObject();
        // The catch exists only because JSONObject.put declares a checked JSONException.
        try {
            body.put("hostname", host);
            body.put("emailOrPhone", identity.trim());
            body.put("password", password);
        } catch (Exception ignored) {
        }
        api.post("/api/auth/login", body, new ApiClient.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                AuthSession session = new AuthSession();
                // A server-supplied authHost replaces the typed host. Missing tokens become empty
                // strings, and an empty access token later forces ensureFreshToken to refresh.
                session.host = data.optString("authHost", host);
                session.accessToken = data.optString("accessToken", "");
                session.refreshToken = data.optString("refreshToken", "");
                session.user = UserProfile.fromJson(data.optJSONObject("user"));
                // The user's lastLogin at sign-in becomes this device's marker, which sameDevice
                // later compares against server responses.
                session.deviceLastLogin = session.user.lastLogin;
                session.loggedInAt = System.currentTimeMillis();
                validateDevice(session, callback, true);
            }

            @Override
            public void onError(ApiClient.ApiException exception) {
                callback.onError(exception.getMessage(), false);
            }
        });
    }

    /**
     * Fails without a network call when nothing is stored or the stored user has an access
     * problem. Otherwise it refreshes the token if needed and then re-runs the device check.
     */
    public void validateCurrentSession(SessionCallback callback) {
        AuthSession session = preferences.getSession();
        if (session == null || session.user == null || session.user.id.isEmpty()) {
            callback.onError("Please sign in.", false);
            return;
        }
        String accessProblem = session.user.accessProblem();
        if (!accessProblem.isEmpty()) {
            callback.onError(accessProblem, false);
            return;
        }
        ensureFreshToken(session, new SessionCallback() {
            @Override
            public void onSuccess(AuthSession freshSession) {
                validateDevice(freshSession, callback, true);
            }

            @Override
            public void onError(String message, boolean unauthorized) {
                callback.onError(message, unauthorized);
            }
        });
    }

    /**
     * retryAfterRefresh limits 401 handling to one refresh. The retry passes false, so a second
     * 401 is reported instead of looping.
     */
    private void validateDevice(AuthSession session, SessionCallback callback,
                                boolean retryAfterRefresh) {
        if (session.user == null || session.user.id.isEmpty()) {
            callback.onError("Login response did not include a valid user.", false);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("hostname", session.host);
            body.put("accessToken", session.accessToken);
            // Falls back to the user's lastLogin when no device marker was recorded.
            body.put("lastLogin", session.deviceLastLogin.isEmpty()
                    ? session.user.lastLogin
                    : session.deviceLastLogin);
        } catch (Exception ignored) {
        }
        // The user id is URL-encoded because it becomes a path segment.
        api.post("/api/auth/device-session/" + Uri.encode(session.user.id), body,
                new ApiClient.Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A missing sessionValid counts as valid; only an explicit false clears
                        // the stored session.
                        if (!data.optBoolean("sessionValid", true)) {
                            preferences.clearSession();
                            callback.onError("This account was signed in on another device.",
                                    true);
                            return;
                        }
                        JSONObject userJson = data.optJSONObject("user");
                        // Accepts the user either nested under "user" or as the top-level response
                        // object.
                        UserProfile refreshedUser = UserProfile.fromJson(
                                userJson != null ? userJson : data);
                        // A lastLogin that differs from the stored marker is treated as a sign-in
                        // elsewhere, so the session is cleared and the failure is reported as
                        // unauthorized.
                        if (!sameDevice(session, refreshedUser)) {
                            preferences.clearSession();
                            callback.onError("This account was signed in on another device.",
                                    true);
                            return;
                        }
                        // An empty id in the response keeps the previous user instead of replacing
                        // it with a blank profile.
                        session.user = refreshedUser.id.isEmpty()
                                ? session.user
                                : refreshedUser;
                        if (!session.user.authHost.isEmpty()) {
                            session.host = session.user.authHost;
                        }
                        // The marker is set only when empty, so later responses never overwrite
                        // the lastLogin recorded for this device.
                        if (session.deviceLastLogin.isEmpty()) {
                            session.deviceLastLogin = session.user.lastLogin;
                        }
                        String accessProblem = session.user.accessProblem();
                        if (!accessProblem.isEmpty()) {
                            callback.onError(accessProblem, false);
                            return;
                        }
                        preferences.saveSession(session);
                        callback.onSuccess(session);
                    }

                    @Override
                    public void onError(ApiClient.ApiException exception) {
                        // A 409 is handled like the device mismatch above: the session is cleared
                        // and the failure is reported as unauthorized.
                        if (exception.statusCode == 409) {
                            preferences.clearSession();
                            callback.onError("This account was signed in on another device.",
                                    true);
                            return;
                        }
                        // On the first 401 with a refresh token available, the token is refreshed
                        // and the check is re-run once with retry disabled.
                        if (exception.statusCode == 401 && retryAfterRefresh
                                && !session.refreshToken.isEmpty()) {
                            refreshToken(session, new SessionCallback() {
                                @Override
                                public void onSuccess(AuthSession freshSession) {
                                    validateDevice(freshSession, callback, false);
                                }

                                @Override
                                public void onError(String message, boolean unauthorized) {
                                    callback.onError(message, unauthorized);
                                }
                            });
                            return;
                        }
                        // A 401 after the retry, or with no refresh token, is reported as
                        // unauthorized without clearing the stored session.
                        if (exception.statusCode == 401) {
                            callback.onError(exception.getMessage(), true);
                            return;
                        }
                        // Any other status keeps the user signed in: the unchanged session is
                        // saved and reported as success unless the user has an access problem.
                        if (session.user.accessProblem().isEmpty()) {
                            preferences.saveSession(session);
                            callback.onSuccess(session);
                            return;
                        }
                        callback.onError(session.user.accessProblem(), false);
                    }
                });
    }

    /**
     * Skips the network when the access token is present and valid for more than 60 more seconds.
     * An empty or unparseable token forces a refresh.
     */
    private void ensureFreshToken(AuthSession session, SessionCallback callback) {
        if (!session.accessToken.isEmpty()
                && !tokenExpiring(session.accessToken, 60)) {
            callback.onSuccess(session);
            return;
        }
        refreshToken(session, callback);
    }

    private void refreshToken(AuthSession session, SessionCallback callback) {
        // Without a refresh token the session cannot be renewed, so this reports an error and
        // leaves storage untouched.
        if (session.refreshToken.isEmpty()) {
            callback.onError("Your login session has expired.", false);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("hostname", session.host);
            body.put("refreshToken", session.refreshToken);
        } catch (Exception ignored) {
        }
        api.post("/api/auth/refresh-token", body, new ApiClient.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String newAccessToken = data.optString("accessToken", "");
                if (newAccessToken.isEmpty()) {
                    callback.onError("Could not refresh your login session.", false);
                    return;
                }
                // Keeps the old host and refresh token when the response omits new ones.
                session.host = data.optString("authHost", session.host);
                session.accessToken = newAccessToken;
                session.refreshToken = data.optString("refreshToken",
                        session.refreshToken);
                preferences.saveSession(session);
                callback.onSuccess(session);
            }

            @Override
            public void onError(ApiClient.ApiException exception) {
                // Only a 401 from the refresh endpoint clears the stored session. Every failure
                // here still reports unauthorized as false.
                if (exception.statusCode == 401) {
                    preferences.clearSession();
                }
                callback.onError(exception.getMessage(), false);
            }
        });
    }

    public void logout() {
        preferences.clearSession();
    }

    public static String normalizeHost(String input) {
        String value = input == null ? "" : input.trim().replaceAll("/+$", "");
        if (value.isEmpty()) return "";
        if (value.matches("(?i)^https?://.*")) return value;
        return "https://" + value;
    }

    /**
     * Returns true when either side lacks a lastLogin, so only two non-empty, unequal values count
     * as a different device.
     */
    private static boolean sameDevice(AuthSession session, UserProfile refreshedUser) {
        String savedDevice = session.deviceLastLogin.isEmpty()
                ? session.user.lastLogin
                : session.deviceLastLogin;
        if (savedDevice == null || savedDevice.isEmpty()
                || refreshedUser.lastLogin == null
                || refreshedUser.lastLogin.isEmpty()) {
            return true;
        }
        return savedDevice.equals(refreshedUser.lastLogin);
    }

    // Reads the JWT payload's exp claim; unreadable tokens count as expiring.
    private static boolean tokenExpiring(String token, int leewaySeconds) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length < 2) return true;
            // Converts the base64url payload to the standard alphabet and pads it to a multiple of
            // 4; a 22-character segment, for instance, gains two "=".
            String encoded = parts[1].replace('-', '+').replace('_', '/');
            while (encoded.length() % 4 != 0) encoded += "=";
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            JSONObject payload = new JSONObject(new String(decoded,
                    StandardCharsets.UTF_8));
            long exp = payload.optLong("exp", 0);
            if (exp <= 0) return true;
            // A token counts as expiring when exp falls at or before now plus the leeway, so with
            // 60 seconds a token valid for 59 more seconds already counts.
            return exp * 1000L <= System.currentTimeMillis() + leewaySeconds * 1000L;
        } catch (Exception ignored) {
            return true;
        }
    }
}
