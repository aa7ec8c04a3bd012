package com.norberex.hd

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.norberex.hd.activities.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BrowserTest : StandInTest() {
    /** A home banner opens the browser on the stand-in's news page; a link, back to the page, back closes. */
    @Test
    fun bannerPageLoadsAndBackGoesBackThroughItsHistoryThenCloses() {
        UserSteps.login(null)
        val browser = Ui.open(BrowserActivity::class.java, UserSteps.openBanner(UserSteps.main(), BrowserActivity::class.java))
        assertEquals("快讯速递", (browser.findViewById<ViewGroup>(R.id.mTitleBar).getChildAt(1) as TextView).text)
        val web = UserSteps.find(browser.window.decorView, WebView::class.java)!!
        val engine = shadowOf(web)
        val news = engine.lastLoadedUrl
        // The URL is the failure message.
        assertTrue(news, news.endsWith("/pages/news/1"))
        // Robolectric's WebView neither fetches nor renders: the test does the engine's part, keeping each
        // page loaded in the history and handing a tapped link of the page the stand-in serves to the client
        engine.pushEntryToHistory(news)
        // The first link in the page the server serves.
        val link = Regex("href=\"([^\"]+)\"").find(URL(news).readText())!!.groupValues[1]

        // mistake: a link of a scheme nothing handles is swallowed, the page stays
        assertTrue(engine.webViewClient.shouldOverrideUrlLoading(web, "hdapp://nowhere"))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(news, engine.lastLoadedUrl)

        // True with the link as last loaded URL means the client loaded it in the same view.
        assertTrue(engine.webViewClient.shouldOverrideUrlLoading(web, link))
        assertEquals(link, engine.lastLoadedUrl)
        engine.pushEntryToHistory(link)
        // The first back steps through the history to the news page; the second closes the screen.
        UserSteps.back(browser)
        assertEquals(news, web.url)
        assertFalse(browser.isFinishing)
        UserSteps.back(browser)
        assertTrue(browser.isFinishing)
    }
}
