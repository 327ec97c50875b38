/*
 * Holds a logged-in session (host, tokens, device, login time and user profile) and converts it to
 * and from a JSON object. Every key that toJson writes is one that fromJson reads.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSession implements Serializable {
    public String host = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String deviceLastLogin = "";
    public long loggedInAt;
    public UserProfile user = new UserProfile();

    /**
     * Given null, this returns null rather than an empty session. The host may come from either
     * "host" or "authHost".
     */
    public static AuthSession fromJson(JSONObject json) {
        if (json == null) return null;
        AuthSession session = new AuthSession();
        session.host = JsonUtils.string(json, "host", "authHost");
        session.accessToken = JsonUtils.string(json, "accessToken");
        session.refreshToken = JsonUtils.string(json, "refreshToken");
        session.deviceLastLogin = JsonUtils.string(json, "deviceLastLogin");
        session.loggedInAt = JsonUtils.longValue(json, 0L, "loggedInAt");
        session.user = UserProfile.fromJson(json.optJSONObject("user"));
        return session;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("host", host);
            json.put("accessToken", accessToken);
            json.put("refreshToken", refreshToken);
            json.put("deviceLastLogin", deviceLastLogin);
            json.put("loggedInAt", loggedInAt);
            // A missing user is written as JSONObject.NULL, and optJSONObject yields null for that
            // value when the object is read back.
            json.put("user", user == null ? JSONObject.NULL : user.toJson());
        } catch (JSONException ignored) {
        }
        return json;
    }
}
