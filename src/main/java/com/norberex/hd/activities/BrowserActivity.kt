/*
 * Shows a web page in an AgentWeb view under a caller-given title and keeps its own history of
 * followed links. Pages loaded through the WebViewClient are recorded in pageUrls. On back, the
 * WebView key listener pops that list and reloads the previous entry, and the activity closes only
 * once the list holds at most one entry. Non-http links are turned into intents and started when
 * some activity resolves them. Lifecycle calls and activity results are passed on to AgentWeb.
 */
package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.just.library.AgentWeb
import com.norberex.hd.R
import com.norberex.hd.widgets.TransparentNavigationBar
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity

import java.util.LinkedList

class BrowserActivity : BaseActivity() {

	companion object {
		fun startActivity(ctx: Context, url: String, name: String) {
			// Both extras are read back in onCreate, where url is loaded and name becomes the
			// title.
			val intent = Intent(ctx.applicationContext, BrowserActivity::class.java)
			intent.putExtra("url", url)
			intent.putExtra("name", name)
			ctx.startActivity(intent)
		}
	}

	private lateinit var name: String
	private lateinit var url: String

	private lateinit var mAgentWeb: AgentWeb
	/**
	 * Holds only the URLs loaded through shouldOverrideUrlLoading; the first URL passed to go is
	 * never added.
	 */
	private val pageUrls = LinkedList<String>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_browser)
		StatusBarUtil.setTransparent(this)
		name = intent.getStringExtra("name")
		url = intent.getStringExtra("url")
		findViewById<TransparentNavigationBar>(R.id.mTitleBar).setTitleText(name)
		mAgentWeb = AgentWeb.with(this)
				.setAgentWebParent(findViewById<FrameLayout>(R.id.mWebViewContainer), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
				.useDefaultIndicator()
				.setIndicatorColor(resources.getColor(R.color.general_blue))
				.setWebViewClient(object : WebViewClient() {
					override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
						return if (url.startsWith("http") || url.startsWith("https")) {
							view.loadUrl(url)
							// For example, a start page followed by links A and B gives [A, B];
							// back then reloads A and leaves [A].
							pageUrls.add(url)
							true
						} else {
							// When exactly one page is recorded, the link is swallowed without
							// launching anything.
							if (pageUrls.size == 1) {
								return true
							}
							try {
								// The link is parsed as an intent URI, its component and selector
								// are cleared and BROWSABLE is added; parse failures and intents
								// no activity resolves still return true.
								val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
								intent.addCategory(Intent.CATEGORY_BROWSABLE)
								intent.component = null
								intent.selector = null
								val resolveInfo = packageManager.resolveActivity(intent, 0)
								if (resolveInfo != null) {
									startActivity(intent)
								}
								true
							} catch (e: Exception) {
								true
							}
						}
					}
				})
				.createAgentWeb()
				.ready()
				.go(url)
		val mWebView = mAgentWeb.webCreator.get()
		// Consumes back only while more than one page is recorded, dropping the current URL and
		// reloading the one before it.
		mWebView.setOnKeyListener { _, keyCode, event ->
			if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && pageUrls.size > 1) {
				pageUrls.removeLast()
				mWebView.loadUrl(pageUrls.last)
				true
			} else {
				false
			}
		}
	}

	override fun onBackClick(v: View?) {
		finish()
	}

	override fun onBackPressed() {
		// Closes only once the recorded history is down to at most one page.
		if (pageUrls.size <= 1) {
			finish()
		}
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// AgentWeb gets the key first, and the default handling runs only if it declines.
		return mAgentWeb.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event)
	}

	override fun onPause() {
		mAgentWeb.webLifeCycle.onPause()
		super.onPause()
	}

	override fun onResume() {
		mAgentWeb.webLifeCycle.onResume()
		super.onResume()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		mAgentWeb.uploadFileResult(requestCode, resultCode, data)
		super.onActivityResult(requestCode, resultCode, data)
	}

	override fun onDestroy() {
		mAgentWeb.webLifeCycle.onDestroy()
		super.onDestroy()
	}

}
