/*
 * Serializable holder of a fixed id and display name, both set only by the constructor.
 */
package com.ralmeria.nmplayer.model;

import java.io.Serializable;

public class SourceSite implements Serializable {
    public final String id;
    public final String name;

    public SourceSite(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
