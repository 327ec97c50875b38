/*
 * Holds an account's details parsed from JSON and decides whether the account may be used.
 * accessProblem checks status first, then expiry, and returns either a message or an empty string.
 * toJson writes each field under the name fromJson lists first, so a saved profile reads back
 * unchanged.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;
import com.ralmeria.nmplayer.util.TimeUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Serializable {
    public String id = "";
    public String name = "";
    public String email = "";
    public String phone = "";
    public String referenceId = "";
    public String status = "";
    public String expireDate = "";
    public String lastLogin = "";
    public String authHost = "";

    public static UserProfile fromJson(JSONObject json) {
        UserProfile profile = new UserProfile();
        // A null object yields a profile with every field empty, which isActive then rejects.
        if (json == null) return profile;
        profile.id = JsonUtils.string(json, "id", "_id", "userId");
        profile.name = JsonUtils.string(json, "name", "fullName", "username");
        profile.email = JsonUtils.string(json, "email");
        profile.phone = JsonUtils.string(json, "phone", "mobile");
        profile.referenceId = JsonUtils.string(json, "referenceId", "reference", "refId");
        profile.status = JsonUtils.string(json, "status");
        profile.expireDate = JsonUtils.string(json, "expireDate", "expiryDate", "expiresAt");
        profile.lastLogin = JsonUtils.string(json, "lastLogin");
        profile.authHost = JsonUtils.string(json, "authHost");
        return profile;
    }

    public boolean isActive() {
        return "ACTIVE".equalsIgnoreCase(status);
    }

    public boolean isExpired() {
        long expires = TimeUtils.parseDate(expireDate);
        // A parsed time of zero or below counts as expired, as does any time at or before now.
        return expires <= 0 || expires <= System.currentTimeMillis();
    }

    public String accessProblem() {
        // E.g. status "" gives "Your account status is UNKNOWN." and "suspended" gives "Your
        // account status is SUSPENDED."; an empty return means access is allowed.
        if (!isActive()) {
            return "Your account status is " + (status.isEmpty() ? "UNKNOWN" : status.toUpperCase()) + ".";
        }
        if (isExpired()) {
            return "Your subscription has expired.";
        }
        return "";
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("email", email);
            json.put("phone", phone);
            json.put("referenceId", referenceId);
            json.put("status", status);
            json.put("expireDate", expireDate);
            json.put("lastLogin", lastLogin);
            json.put("authHost", authHost);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
