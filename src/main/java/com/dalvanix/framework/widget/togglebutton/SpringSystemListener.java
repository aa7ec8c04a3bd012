/*
 * Declares callbacks that receive a rebound spring system before and after each integration step.
 */
package com.dalvanix.framework.widget.togglebutton;

import com.facebook.rebound.BaseSpringSystem;

public interface SpringSystemListener {

    void onBeforeIntegrate(BaseSpringSystem springSystem);

    void onAfterIntegrate(BaseSpringSystem springSystem);

}
