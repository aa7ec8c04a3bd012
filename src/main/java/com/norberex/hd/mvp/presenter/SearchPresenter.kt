/*
 * Passes a search type to SearchModel to read, save or clear search history in the app's base
 * database. Loaded history is pushed to the view. destroy closes that database.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.Application
import com.norberex.hd.mvp.model.SearchModel
import com.norberex.hd.mvp.view.SearchView
import com.litesuits.orm.LiteOrm

class SearchPresenter(v: SearchView?) {

    private val view = v
    private val model = SearchModel()
    private val db: LiteOrm = Application.instance.baseDatabase

    fun loadSearchHistory(type: Int) {
        val data = model.loadSearchHistory(db, type)
        // Loading history needs a non-null view. Saving and clearing work without one.
        view!!.setSearchHistory(data)
    }

    fun saveSearchHistory(type: Int, content: String) {
        model.saveSearchHistory(db, type, content)
    }

    fun clearSearchHistory(type: Int) {
        model.clearSearchHistory(db, type)
    }

    fun destroy() {
        db.close()
    }
}
