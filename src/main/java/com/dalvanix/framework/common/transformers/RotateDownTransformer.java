/*
 * Tilts each page in the screen plane about the centre of its bottom edge, by an angle
 * proportional to its position.
 */
package com.dalvanix.framework.common.transformers;

import android.view.View;

public class RotateDownTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        // The two factors combine to 18.75 degrees per unit of position, so position 1 tilts the
        // page 18.75 degrees and position -1 tilts it -18.75 degrees.
        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
