/*
 * Extends UserView with callbacks reporting an updated header path and an updated sex value, both
 * as Strings.
 */
package com.norberex.hd.mvp.view

interface UserInfoView : UserView {
    fun onHeaderUpdate(path: String)

    fun onSexUpdate(sex: String)
}
