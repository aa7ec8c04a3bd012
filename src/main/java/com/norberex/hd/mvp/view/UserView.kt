package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

/**
 * User
 */
interface UserView : IView {

}
