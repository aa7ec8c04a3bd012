/*
 * Extends UserView with one callback, onAuthSuccessful, that takes no arguments and reports
 * success only.
 */
package com.norberex.hd.mvp.view

interface NameAuthView : UserView {

    fun onAuthSuccessful()
}
