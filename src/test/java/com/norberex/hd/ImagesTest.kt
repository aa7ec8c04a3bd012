/*
 * Checks that images handed to a merchant page's JavaScript bridge open in the image viewer. The
 * test logs in, opens a merchant detail from a home banner, and calls the bridge's showImages by
 * reflection with a start index and a JSON array of URLs. It then reads the ImagesActivity that
 * starts.
 */
package com.norberex.hd

import android.support.v4.view.ViewPager
import android.webkit.WebView
import android.widget.TextView
import com.norberex.hd.activities.ImagesActivity
import com.norberex.hd.activities.MerchantDetailActivity
import com.norberex.hd.activities.adapter.ImageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.senab.photoview.PhotoView

@RunWith(RobolectricTestRunner::class)
class ImagesTest : StandInTest() {
    /** A merchant page hands images to its "hd" bridge; the viewer opens at the index asked and pages between them. */
    @Test
    fun merchantPageImagesOpenAtTheIndexAskedAndPage() {
        UserSteps.login(null)
        val detail = Ui.open(MerchantDetailActivity::class.java, UserSteps.openBanner(UserSteps.main(), MerchantDetailActivity::class.java))
        // Robolectric's WebView runs no script: the test calls the bridge as the page's script does
        val bridge = shadowOf(UserSteps.find(detail.window.decorView, WebView::class.java)).getJavascriptInterface("hd")
        // Looked up by its int and String parameter types. Setting it accessible lets reflection
        // call it whatever the visibility of the bridge class.
        val showImages = bridge.javaClass.getMethod("showImages", Int::class.javaPrimitiveType, String::class.java).apply { isAccessible = true }
        // mistake: a page handing no images opens nothing
        showImages.invoke(bridge, 0, " ")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val files = "http://127.0.0.1:${ApiStub.port}/files/"
        // A JSON array of three URLs, mch_1.png to mch_3.png, under the files path at
        // ApiStub.port, with start index 1, which is the second image.
        showImages.invoke(bridge, 1, (1..3).joinToString(",", "[", "]") { "\"${files}mch_$it.png\"" })
        val viewer = Ui.open(ImagesActivity::class.java)
        val pager = viewer.findViewById<ViewPager>(R.id.mViewPager)
        val indicator = viewer.findViewById<TextView>(R.id.mIndicatorTextView)
        assertTrue(pager.adapter is ImageAdapter)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        // The indicator shows the index plus one over the count: index 1 of 3 shows 2/3.
        assertEquals("2/3", indicator.text.toString())
        // All three pages exist as PhotoView children, since a ViewPager keeps one page on each
        // side of the current one by default.
        assertTrue((0 until pager.childCount).all { pager.getChildAt(it) is PhotoView } && pager.childCount == 3)
        // Moving to page 2 and then page 0 must show 3/3 and then 1/3.
        for (page in listOf(2, 0)) {
            pager.currentItem = page
            Ui.idle()
            assertEquals("${page + 1}/3", indicator.text.toString())
        }
    }
}
