/*
 * Read-only view of a saved item: id, time text, image, name, timestamp.
 */
package com.norberex.hd.bean;

public interface Collection {

    String getId();

    String getTime();

    String getImage();

    String getName();

    long getTimestamp();
}
