/*
 * Hinges each page on its left edge for positive positions and its right edge otherwise, turning
 * it about the vertical axis by -90 degrees per unit of position, so position 0.5 turns it -45
 * degrees.
 */
package com.dalvanix.framework.common.transformers;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
