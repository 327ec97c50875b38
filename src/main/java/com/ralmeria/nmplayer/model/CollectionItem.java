/*
 * Immutable description of a browsable collection: its display name, path, badge text, and
 * background and foreground colour strings.
 */
package com.ralmeria.nmplayer.model;

import java.io.Serializable;

public class CollectionItem implements Serializable {
    public final String name;
    public final String path;
    public final String badge;
    public final String background;
    public final String foreground;

    /**
     * Shorthand constructor that sets the foreground to "#FFFFFF".
     */
    public CollectionItem(String name, String path, String badge, String background) {
        this(name, path, badge, background, "#FFFFFF");
    }

    public CollectionItem(String name, String path, String badge, String background, String foreground) {
        this.name = name;
        this.path = path;
        this.badge = badge;
        this.background = background;
        this.foreground = foreground;
    }
}
