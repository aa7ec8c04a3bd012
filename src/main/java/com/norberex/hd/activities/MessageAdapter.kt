/*
 * Binds one Message to a row's title, date and content views. Colours depend on the message's
 * state: state 0 gets an accent title with grey text, and any other value gets a grey title with
 * the read-message colour.
 */
package com.norberex.hd.activities

import android.widget.TextView
import com.norberex.hd.R
import com.norberex.hd.bean.Message
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.setTextColorRes

class MessageAdapter(layoutId: Int) : BasicListAdapter<Message>(layoutId) {
    override fun bindData(holder: AbsListViewHolder, position: Int, data: Message) {
        val mMessageTitleTextView = holder[R.id.mMessageTitleTextView] as TextView
        val mMessageDateTextView = holder[R.id.mMessageDateTextView] as TextView
        val mMessageContentTextView = holder[R.id.mMessageContentTextView] as TextView
        // Each branch sets all three colours, so none of a view's earlier colours are kept.
        if (data.state == 0) {
            mMessageTitleTextView.setTextColorRes(R.color.colorAccent)
            mMessageDateTextView.setTextColorRes(R.color.general_8c8c8c)
            mMessageContentTextView.setTextColorRes(R.color.general_8c8c8c)
        } else {
            mMessageTitleTextView.setTextColorRes(R.color.general_8c8c8c)
            mMessageDateTextView.setTextColorRes(R.color.read_message_content)
            mMessageContentTextView.setTextColorRes(R.color.read_message_content)
        }
        mMessageTitleTextView.text = data.title
        mMessageDateTextView.text = data.createTime
        mMessageContentTextView.text = data.content
    }
}
