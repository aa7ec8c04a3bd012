/*
 * Shows one message read from the "message" parcelable extra that MessageActivity puts in, and
 * asks a MessagePresenter created without a view to mark it read by id.
 */
package com.norberex.hd.activities

import android.os.Bundle
import com.norberex.hd.R
import com.norberex.hd.bean.Message
import com.norberex.hd.mvp.presenter.MessagePresenter
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity
import kotlinx.android.synthetic.main.activity_message_details.*

class MessageDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_details)
        StatusBarUtil.setTransparent(this)
        val message = intent.getParcelableExtra("message") as Message // 消息详情对象
        val presenter = MessagePresenter() // message Presenter
        // Called before the text fields are filled, and the screen neither waits for nor checks
        // its result.
        presenter.readMessage(message.id)
        mMsgTitleTextView.text = message.title
        mMsgDateTextView.text = message.createTime
        mMsgContentTextView.text = message.content
    }
}
