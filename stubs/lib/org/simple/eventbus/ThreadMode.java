// Replacement for the unserved library AndroidEventBus (org.simple.eventbus), written for this app's
// calls.
package org.simple.eventbus;

/**
 * Only MAIN exists in this stub; AndroidEventBus also has POST and ASYNC.
 */
public enum ThreadMode {
    /** On the main thread: at once when posted there, else queued to it. */
    MAIN
}
