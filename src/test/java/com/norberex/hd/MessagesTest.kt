/*
 * Checks push-message handling under Robolectric. push() builds a UMessage whose extra "page"
 * selects the target, either taps it through PushAgent.click or only delivers it through
 * PushAgent.deliver, and then advances the main looper past the app's 500 ms hand-off. The single
 * test runs through four steps. A logged-out tap comes first, then a delivered notification, then
 * a tapped message that opens MessageActivity. Last, the row is opened and its read state is
 * checked both in UserSteps.rows and in the title colour.
 */
package com.norberex.hd

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.norberex.hd.activities.MessageActivity
import com.norberex.hd.activities.MessageDetailActivity
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessagesTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun push(page: String, title: String = "", tap: Boolean = true) {
        val message = UMessage()
        message.title = title
        // Title and text are the same string, so a delivered notification shows it as its title.
        message.text = title
        message.extra["page"] = page
        if (tap) PushAgent.click(message) else PushAgent.deliver(message)
        // the app hands a tapped message on to the main screen after 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Only rows currently laid out are searched, so this returns null until the row is on screen.
     */
    private fun title(list: MessageActivity, title: String): TextView? = (0 until list.listView.childCount)
            .map { list.listView.getChildAt(it).findViewById<TextView>(R.id.mMessageTitleTextView) }.firstOrNull { it.text == title }

    /**
     * Resolves the resource to a colour int that can be compared with currentTextColor.
     */
    private fun color(res: Int) = ContextCompat.getColor(app, res)

    /** A pushed message reaches the handlers and the list; opening it marks it read, and the list shows it read. */
    @Test
    fun pushedMessageIsListedAndReadWhenOpened() {
        UserSteps.login(null)
        UserSteps.main()
        // mistake: a tapped order notification while logged out only tells the user so
        push("order")
        assertEquals("您目前还没有登录!", Ui.lastToast())
        assertNull(shadowOf(app).nextStartedActivity)

        UserSteps.login()
        // The stored message's title and content match the push, so the list and the detail can
        // show them.
        ApiStub.stub("message", "phone" to UserSteps.PHONE, "title" to "到货通知", "content" to "您关注的商品已到货")
        push("infomation", "到货通知", tap = false)
        // A delivered-only push posts a notification; "android.title" is the extras key that holds
        // its title.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("到货通知", shown.last().extras.getString("android.title"))
        push("infomation", "到货通知")
        // The list is built from the intent the tap started, so its extras reach the activity.
        val screen = Robolectric.buildActivity(MessageActivity::class.java, Ui.nextStarted(MessageActivity::class.java)).setup()
        val list = screen.get()
        Ui.waitFor("the pushed message listed") { title(list, "到货通知") != null && title(list, "欢迎加入") != null }
        // An unread title is drawn in colorAccent.
        assertEquals(color(R.color.colorAccent), title(list, "到货通知")!!.currentTextColor)

        // The row view sits two parents above its title TextView.
        val row = title(list, "到货通知")!!.parent.parent as View
        list.listView.performItemClick(row, list.listView.getPositionForView(row), 0)
        val detail = Ui.open(MessageDetailActivity::class.java)
        assertEquals("您关注的商品已到货", detail.findViewById<TextView>(R.id.mMsgContentTextView).text.toString())
        Ui.waitFor("read at the stand-in") { UserSteps.rows("messages").any { (it as Map<*, *>)["title"] == "到货通知" && it["state"] == 1 } }
        detail.finish()
        // Takes the list through pause and resume, as coming back from the detail screen does.
        screen.pause().resume()
        Ui.waitFor("the list shows it read") { title(list, "到货通知")?.currentTextColor == color(R.color.general_8c8c8c) }
        // The other message stays unread, both on screen and in its stored state 0.
        assertEquals(color(R.color.colorAccent), title(list, "欢迎加入")!!.currentTextColor)
        assertTrue(UserSteps.rows("messages").any { (it as Map<*, *>)["title"] == "欢迎加入" && it["state"] == 0 })
    }
}
