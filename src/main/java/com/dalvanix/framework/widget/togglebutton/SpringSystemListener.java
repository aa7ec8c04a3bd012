package com.dalvanix.framework.widget.togglebutton;

/**
 * Hooks called before and after each integration pass of a spring system.
 */
public interface SpringSystemListener {

    void onBeforeIntegrate(BaseSpringSystem springSystem);

    void onAfterIntegrate(BaseSpringSystem springSystem);

}
