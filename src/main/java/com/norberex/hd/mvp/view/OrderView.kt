/*
 * Declares an interface over IView with no members of its own.
 */
package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

interface OrderView : IView {

}
