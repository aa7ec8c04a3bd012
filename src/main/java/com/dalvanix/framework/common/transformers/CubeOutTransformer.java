/*
 * Turns each page about the vertical axis by 90 degrees per unit of position, pivoting at
 * mid-height on the right edge for negative positions and the left edge otherwise; position -0.5
 * turns it -45 degrees.
 */
package com.dalvanix.framework.common.transformers;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
