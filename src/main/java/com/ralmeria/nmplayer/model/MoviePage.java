/*
 * One page of listing results: movies, categories and pagination. The two lists are final and are
 * filled in place.
 */
package com.ralmeria.nmplayer.model;

import java.util.ArrayList;
import java.util.List;

public class MoviePage {
    public final List<Movie> movies = new ArrayList<>();
    public final List<CollectionItem> categories = new ArrayList<>();
    public Pagination pagination = new Pagination();
}
