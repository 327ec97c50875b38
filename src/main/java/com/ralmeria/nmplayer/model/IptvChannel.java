/*
 * Plain holder for one live TV channel's id, name, logo, group, guide id, source host and stream
 * URL, each starting with a non-null default.
 */
package com.ralmeria.nmplayer.model;

import java.io.Serializable;

public class IptvChannel implements Serializable {
    public String id = "";
    public String name = "Live TV";
    public String logo = "";
    public String group = "Bangladesh";
    public String tvgId = "";
    public String sourceHost = "";
    public String url = "";
}
