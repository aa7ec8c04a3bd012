/*
 * Keeps search terms in a LiteOrm database, partitioned by an integer type that every query
 * filters on. Saving a term that already exists for that type only refreshes its timestamp, so no
 * duplicate row is added. Loading returns the stored terms for one type, and clearing deletes
 * every row of that type.
 */
package com.norberex.hd.mvp.model

import com.norberex.hd.bean.SearchHistory
import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder

import java.util.LinkedList

class SearchModel{
    fun clearSearchHistory(db:LiteOrm, type: Int){
        db.delete(WhereBuilder.create(SearchHistory::class.java).where("type = ?", type))
    }

    fun loadSearchHistory(db:LiteOrm, type: Int): List<String>{
        // No order is set, so the list follows whatever order the database returns rows in.
        val query = db.query(QueryBuilder.create(SearchHistory::class.java).where("type = ?", type))
        val result = LinkedList<String>()
        query.forEach {
            result.add(it.content)
        }
        return result
    }

    fun saveSearchHistory(db:LiteOrm, type: Int, data: String){
        val query = db.query(QueryBuilder.create(SearchHistory::class.java).where("type = ?", type).whereAnd("content = ?", data))
        if(!query.isEmpty()){
            val oldData = query[0]
            oldData.timestamp = System.currentTimeMillis()
            db.save(oldData)
        }else{
            val newData = SearchHistory(type, data)
            // A new row uses the current millisecond time as both its id and its timestamp.
            newData.id = System.currentTimeMillis()
            newData.timestamp = System.currentTimeMillis()
            db.save(newData)
        }
    }
}
