/*
 * Read-only view of an entry with an id, name and icon.
 */
package com.norberex.hd.bean;

public interface Type {

    String getId();

    String getName();

    String getIcon();
}
