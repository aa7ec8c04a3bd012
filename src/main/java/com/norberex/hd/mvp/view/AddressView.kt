/*
 * Extends UserView with one callback, refreshData, which takes no arguments and returns nothing.
 */
package com.norberex.hd.mvp.view

interface AddressView : UserView {

    fun refreshData()

}
