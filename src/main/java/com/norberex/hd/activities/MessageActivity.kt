/*
 * Lists the user's messages by overriding BaseListActivity's onRefresh, onLoadMore and getAdapter
 * hooks. MessagePresenter fetches pages and is handed the activity on each call, and setData
 * replaces or appends rows. Tapping a row opens MessageDetailActivity for that message.
 */
package com.norberex.hd.activities

import android.content.Intent
import android.os.Bundle
import android.widget.BaseAdapter
import android.widget.ListView
import com.norberex.hd.R
import com.norberex.hd.bean.Message
import com.norberex.hd.mvp.presenter.MessagePresenter
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.framework.extension.setPaddingTop

class MessageActivity : BaseListActivity<Message>() {
    private var adapter = MessageAdapter(R.layout.item_message)
    private val presenter = MessagePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.message)
        (findViewById(R.id.mListView) as ListView).setPaddingTop(dip2px(5f))
        (findViewById(R.id.mListView) as ListView).setOnItemClickListener { _, _, position, _ ->
            val data: Message = adapter[position]
            val intent = Intent(applicationContext, MessageDetailActivity::class.java) // 跳转到消息详情
            // Passed as a parcelable under "message", the key MessageDetailActivity reads.
            intent.putExtra("message", data)
            startActivity(intent)
        }
        // The indicator starts here, but the first load runs in onResume, which follows onCreate.
        loading()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page on every resume, so the list is fetched again after
        // returning from the detail screen.
        presenter.loadMessage(this, true)
    }


    /**
     * When refresh is true the rows are cleared before adding, so a reload replaces them; false
     * appends the next page.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Message>) {
        if (refresh) {
            adapter.clear()
        }
        adapter.addAll(data)
    }

    override fun onRefresh() {
        presenter.loadMessage(this, true)
    }

    override fun onLoadMore() {

        presenter.loadMessage(this, false)
    }

    override fun getAdapter(): BaseAdapter {
        return adapter
    }
}
