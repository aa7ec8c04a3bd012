package com.dalvanix.framework.common.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: every page is first reset to a plain state, then handed to the
 * subclass's onTransform.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * position: 0 is the page in front, -1 one page to the left, 1 one page to the right.
     */
    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    /**
     * Pages at or beyond one page away are made invisible.
     */
    protected boolean hideOffscreenPages() {
        return true;
    }

    /**
     * False keeps every page in place over the one in front (the pager's own sliding is undone);
     * true lets the pages slide as usual.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected void onPreTransform(View page, float position) {
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setRotation(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setPivotX(0f);
        page.setPivotY(0f);
        page.setTranslationY(0f);
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        if (hideOffscreenPages()) {
            page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        } else {
            page.setAlpha(1f);
        }
    }
}
