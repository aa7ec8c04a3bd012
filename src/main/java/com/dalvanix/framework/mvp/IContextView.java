/*
 * Declares one method through which a view hands out its Android Context.
 */
package com.dalvanix.framework.mvp;

import android.content.Context;

public interface IContextView {
    Context getContext();
}
