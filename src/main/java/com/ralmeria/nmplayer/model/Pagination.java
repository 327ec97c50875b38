/*
 * Page position for a listing, parsed from JSON with clamped numbers and derived defaults.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Pagination implements Serializable {
    public int currentPage = 1;
    public int totalPages = 1;
    public boolean hasNextPage;
    public boolean hasPreviousPage;

    public static Pagination fromJson(JSONObject json) {
        Pagination pagination = new Pagination();
        if (json == null) return pagination;
        // currentPage is at least 1 and totalPages is at least currentPage, so {"page": 3,
        // "totalPages": 2} gives page 3 of 3.
        pagination.currentPage = Math.max(1, JsonUtils.integer(json, 1, "currentPage", "page"));
        pagination.totalPages = Math.max(pagination.currentPage,
                JsonUtils.integer(json, pagination.currentPage, "totalPages", "pages", "lastPage"));
        // Missing flags are derived from the numbers: a next page exists while currentPage is
        // below totalPages, and a previous page exists when currentPage is above 1.
        pagination.hasNextPage = JsonUtils.bool(json, pagination.currentPage < pagination.totalPages,
                "hasNextPage", "hasNext");
        pagination.hasPreviousPage = JsonUtils.bool(json, pagination.currentPage > 1,
                "hasPreviousPage", "hasPrevious");
        return pagination;
    }
}
