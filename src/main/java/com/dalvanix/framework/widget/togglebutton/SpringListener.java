/*
 * Declares four callbacks that take a rebound Spring: on update, at rest, on activation and on
 * end-state change.
 */
package com.dalvanix.framework.widget.togglebutton;

import com.facebook.rebound.Spring;

public interface SpringListener {

    void onSpringUpdate(Spring spring);

    void onSpringAtRest(Spring spring);

    void onSpringActivate(Spring spring);

    void onSpringEndStateChange(Spring spring);
}
