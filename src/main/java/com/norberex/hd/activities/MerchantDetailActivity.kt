/*
 * Shows a merchant's detail page in an embedded AgentWeb view, with native back, share and
 * favourite buttons laid over it. The Merchant arrives as a Parcelable extra and is handed to
 * MerchantDetailPresenter. The presenter then supplies the page URL and the share and favourite
 * actions, and it receives setCollect to update the favourite icon. The page calls back through an
 * object registered as "hd", whose methods open the map, payment, comment and image-viewer
 * screens. Lifecycle, key and activity-result callbacks are forwarded to AgentWeb before the
 * default handling.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.just.library.AgentWeb
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.presenter.MerchantDetailPresenter
import com.norberex.hd.mvp.view.MerchantDetailView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.getStatusBarHeight
import kotlinx.android.synthetic.main.activity_merchant_details.*

/**
 * 商家详情
 */
class MerchantDetailActivity : BaseMvpActivity(), MerchantDetailView {

    companion object {
        private var key = "Merchant"

        /**
         * Uses the application context when building the intent, and the Merchant travels under
         * key, which onCreate reads back.
         */
        fun startActivity(ctx: Context, merchant: Merchant) {
            val intent = Intent(ctx.applicationContext, MerchantDetailActivity::class.java)
            intent.putExtra(key, merchant)
            ctx.startActivity(intent)
        }
    }

    private lateinit var mAgentWeb: AgentWeb
    private lateinit var presenter: MerchantDetailPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_details)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitNavigationBar(mNavigationBar)

        // The presenter must exist before the listeners and the AgentWeb setup below, because they
        // ask it for the URL, the merchant and the actions.
        presenter = MerchantDetailPresenter(this, intent.getParcelableExtra(key))

        // 初始化 控件
        this.mBackImageView.setOnClickListener { finish() }
        this.mShareImageView.setOnClickListener { presenter.share(this) }
        this.mCollectImageView.setOnClickListener {
            // With no logged-in user, a dialog offers to open LoginActivity instead of changing
            // the favourite.
            if (User.get() == null) {
                // 提醒登录
                AlertDialog.Builder(this)
                        .setTitle(R.string.reminder)
                        .setMessage(R.string.toast_not_login)
                        .setPositiveButton(R.string.sure) { _, _ ->
                            // 跳转到登录页面
                            val intent = Intent(applicationContext, LoginActivity::class.java)
                            startActivity(intent)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            } else {
                // 加载框
                this.mCollectImageView.isEnabled = false
                // The button stays disabled until the presenter's callback runs, so a second tap
                // cannot start another change while one is pending.
                this.mCollectImageView.isClickable = false
                this.mCollectImageView.isFocusable = false
                this.loading()
                presenter.changeCollect {
                    this.mCollectImageView.isEnabled = true
                    this.mCollectImageView.isClickable = true
                    this.mCollectImageView.isFocusable = true
                    // The callback flag reports whether the change succeeded, and only on failure
                    // is the icon reset from presenter.isCollect().
                    if (!it) {
                        // 切换失败，改回来吧
                        this.mCollectImageView.setImageResource(if (presenter.isCollect()) R.mipmap.icon_collect_nor else R.mipmap.icon_collect_sel)
                    }
                    this.completeLoading()
                }
            }
        }

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mWebViewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .setIndicatorColor(resources.getColor(R.color.colorAccent))
                .createAgentWeb()
                .ready()
                .go(presenter.getMerchantDetailUrl())
        // Registered after go(), the bridge object is exposed to page scripts under the name hd.
        mAgentWeb.jsInterfaceHolder.addJavaObject("hd", jsBridge)
        // 调整加载进度条
        val child = (mWebViewContainer.getChildAt(0) as ViewGroup).getChildAt(1)
        child?.let { indicator ->
            val indicatorParams = indicator.layoutParams as FrameLayout.LayoutParams
            indicatorParams.topMargin = getStatusBarHeight()
            indicator.layoutParams = indicatorParams
        }

        // Starts the presenter's detail load only after the views and the web view are set up.
        presenter.loadDetail()
    }

    override fun onBackClick(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // AgentWeb.back() returns true when it handled the back press, for example by going back
        // in page history, and only otherwise does the activity close.
        if (!mAgentWeb.back()) {
            super.onBackPressed()
        }
    }

    /**
     * Description: 收藏状态改变
     */
    override fun setCollect(collect: Boolean) {
        this.mCollectImageView.setImageResource(if (collect) R.mipmap.icon_collect_sel else R.mipmap.icon_collect_nor)
    }

    // Methods marked @JavascriptInterface are callable from page scripts, and each one opens a
    // native screen using the presenter's merchant.
    private val jsBridge = object {
        @JavascriptInterface
        fun map() {
            onAddressClick()
        }

        @JavascriptInterface
        fun pay() {
            onPayClick()
        }

        @JavascriptInterface
        fun comment() {
            startActivity(Intent(applicationContext, MerchantCommentActivity::class.java).putExtra("MerchantCode", presenter.merchant.code))
        }

        @JavascriptInterface
        fun showImages(index: Int = 0, image: String?) {
            // A null or blank string opens nothing. Otherwise it is parsed as a JSON array of
            // strings and copied into an ArrayList so it can go into the intent as an extra. For
            // example, ["a.jpg","b.jpg"] with index 1 opens the viewer at the second image.
            if (image != null && image.trim() != "") {
                val list = JSONObject.parseArray(image, String::class.java)
                val images = ArrayList(list)
                val intent = Intent(applicationContext, ImagesActivity::class.java)
                intent.putExtra("position", index)
                intent.putExtra("data", images)
                startActivity(intent)
            }
        }
    }

    /**
     * Description: 地址点击
     */
    private fun onAddressClick() {
        val intent = Intent(applicationContext, MapForMerchantAddressActivity::class.java)
        intent.putExtra("data", presenter.merchant)
        startActivity(intent)
    }

    /**
     * Description: 支付点击
     */
    private fun onPayClick() {
        val merchant = presenter.merchant
        // 跳转到支付页
        MerchantPayActivity.startActivity(this, merchant.name, merchant.code)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb gets each key event first, and any key it does not consume falls through to the
        // default handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // Pauses the web view before the activity's own pause, and onResume follows the same
        // order.
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes each result to AgentWeb, which uses it for the page's file uploads, before the
        // default handling.
        mAgentWeb.uploadFileResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Clears the web cache and then destroys the web view before the activity itself is
        // destroyed.
        mAgentWeb.clearWebCache()
        mAgentWeb.webLifeCycle.onDestroy()
        mAgentWeb.destroyAndKill()
        super.onDestroy()
    }
}
