/*
 * Declares one callback that passes the search history to the screen as a list of Strings.
 */
package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

interface SearchView : IView {

    fun setSearchHistory(data: List<String>)
}
