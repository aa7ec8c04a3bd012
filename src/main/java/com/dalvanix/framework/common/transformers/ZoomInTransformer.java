/*
 * Scales each page about its centre according to its distance from position 0, and hides pages
 * outside positions -1 to 1.
 */
package com.dalvanix.framework.common.transformers;

import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Both branches shrink the page toward the edges of the range, so position -0.5 and
        // position 0.5 both give scale 0.5, and position 0 gives 1.
        final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }

}
