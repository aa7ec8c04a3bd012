/*
 * Flips each page about the horizontal axis through its centre by -180 degrees per unit of
 * position, and hides it once it has turned past edge-on.
 */
package com.dalvanix.framework.common.transformers;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float rotation = -180f * position;

        // The view is hidden beyond 90 degrees, for example at position 0.6, which gives -108
        // degrees, so its back face is never drawn.
        view.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }

}
