/*
 * Leaves pages at negative positions unmoved and shifts the others left by their width times their
 * position, e.g. -300 pixels for a 1000-pixel page at 0.3.
 */
package com.dalvanix.framework.common.transformers;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }

}
