/*
 * Shows a mall commodity's detail page inside an embedded AgentWeb view and wires the native
 * buttons around it to CommodityDetailPresenter. onCreate reads the commodity from the intent,
 * builds the web view, one reusable spec dialog, a JavaScript bridge and the click handlers, then
 * hands the commodity to the presenter and asks it to load details. The presenter answers through
 * the CommodityDetailView methods below; onSpecLoad opens the spec dialog, whose sure callback
 * then buys now or adds to the cart. Back, key, pause, resume, activity-result and destroy events
 * go to AgentWeb first.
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

import com.just.library.AgentWeb
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.dialog.CommodityPriceSelectDialog
import com.norberex.hd.activities.dialog.CommoditySpecDialog
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.CommodityPriceGroup
import com.norberex.hd.bean.SpecedCommodity
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.presenter.CommodityDetailPresenter
import com.norberex.hd.mvp.presenter.ShoppingCarPresenter
import com.norberex.hd.mvp.view.CommodityDetailView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.getStatusBarHeight
import kotlinx.android.synthetic.main.activity_mall_commodity_detail.*

class MallCommodityDetailActivity : BaseMvpActivity(), CommodityDetailView {
    private lateinit var mAgentWeb: AgentWeb
    val presenter = CommodityDetailPresenter(this)
    private lateinit var mSpecDialog : CommoditySpecDialog

    // Action codes passed to presenter.loadSpec and handed back by the spec dialog's sure callback
    // to choose what happens next.
    companion object {
        val Type_Buy_Right_Now = 0
        val Type_Add_To_Shopping_Car = 1
        val Type_Update_Price = 2

        fun startActivity(ctx: Context, commodity: Commodity) {
            val intent = Intent(ctx.applicationContext, MallCommodityDetailActivity::class.java)
            // The cast throws ClassCastException at runtime if the Commodity instance is not
            // Parcelable.
            intent.putExtra("commodity", commodity as android.os.Parcelable)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_commodity_detail)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitView(mTopContainer)

        // Reads the extra written by startActivity under the same key; detailUrl is dereferenced
        // directly, so the activity must be launched with this extra.
        val commodity = intent.getParcelableExtra<Commodity>("commodity")
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(mWebViewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator().setIndicatorColor(resources.getColor(R.color.colorAccent)).createAgentWeb()
            .ready().go(commodity.detailUrl)
        // keep the web container's second child clear of the transparent status bar
        val container = mWebViewContainer.getChildAt(0) as ViewGroup
        // getChildAt returns null when there is no second child, so the margin is only applied if
        // one exists; the cast assumes that child sits in a FrameLayout.
        val toolbar: View? = container.getChildAt(1)
        if (toolbar != null) {
            val layoutParam = toolbar.layoutParams as FrameLayout.LayoutParams
            layoutParam.topMargin = getStatusBarHeight(this)
            toolbar.layoutParams = layoutParam
        }

        // One dialog is built up front with Type_Update_Price; onSpecLoad overwrites its type
        // before every show.
        mSpecDialog = CommoditySpecDialog(this, loadDialog, Type_Update_Price, commodity)
        mSpecDialog.setOnSureClickListener(object: CommoditySpecDialog.OnSureClickListener {
            override fun onSureClick(dialog: CommoditySpecDialog, buyNumber: Int, needSpec: Boolean, specedCommodity: SpecedCommodity?, type: Int) {
                when(type) {
                    Type_Buy_Right_Now -> {
                        // The buy result is passed to presenter.loadPriceGroup, which can lead
                        // back to showPriceGroupSelector.
                        ShoppingCarPresenter().buyRightNow(this@MallCommodityDetailActivity, presenter.getCommodity(), specedCommodity, buyNumber) {
                            presenter.loadPriceGroup(it)
                        }
                    }
                    Type_Add_To_Shopping_Car -> {
                        ShoppingCarPresenter().addShoppingCar(presenter.getCommodity(), specedCommodity, buyNumber)
                    }
                    // This activity takes no action for Type_Update_Price.
                    Type_Update_Price -> {

                    }
                }
            }

        })

        // The page calls these methods as the "hd" object; JavascriptInterface methods run on a
        // WebView background thread, so selectSpec hops to the UI thread before touching the
        // presenter or dialog.
        mAgentWeb.jsInterfaceHolder.addJavaObject("hd", object: Any() {
            @JavascriptInterface
            fun selectSpec() {
                runOnUiThread { presenter.loadSpec(Type_Update_Price) }
            }
        })

        mCollectImageView.setOnClickListener {
            if (User.get() == null) {
                AlertDialog.Builder(this).setTitle(R.string.reminder).setMessage(R.string.toast_not_login)
                    .setPositiveButton(R.string.sure) { _, _ ->
                        startActivity(Intent(applicationContext, LoginActivity::class.java))
                    }.setNegativeButton(R.string.cancel, null).show()
            } else {
                // The icon is disabled so repeat taps cannot start another changeCollect before
                // its callback runs.
                mCollectImageView.isEnabled = false
                mCollectImageView.isClickable = false
                mCollectImageView.isFocusable = false
                loading()
                // The callback always re-enables the icon and dismisses the loading state; the
                // icon image is reset only when the callback receives false.
                presenter.changeCollect {
                    mCollectImageView.isEnabled = true
                    mCollectImageView.isClickable = true
                    mCollectImageView.isFocusable = true
                    if (!it)
                        mCollectImageView.setImageResource(if (presenter.isCollect()) R.mipmap.icon_collect_nor else R.mipmap.icon_collect_sel)
                    completeLoading()
                }
            }
        }

        mShareImageView.setOnClickListener {
            presenter.share(this)
        }

        mShoppingCarButton.setOnClickListener {
            startActivity(Intent(applicationContext, MallShoppingCarActivity::class.java))
        }

        // Both purchase buttons go through checkLogin, so spec loading starts only for a logged-in
        // user.
        mAddToShoppingCarButton.setOnClickListener {
            if (checkLogin())
                presenter.loadSpec(Type_Add_To_Shopping_Car)
        }
        mBuyRightNowButton.setOnClickListener {
            if (checkLogin())
                presenter.loadSpec(Type_Buy_Right_Now)
        }

        presenter.setCommodity(commodity)
        presenter.loadCommodityDetail()
    }

    override fun onBackClick(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Goes back in the web history first and closes the activity only when AgentWeb has
        // nowhere to go back to.
        if (!mAgentWeb.back())
            super.onBackPressed()
    }

    override fun setCollect(collect: Boolean) {
        mCollectImageView.setImageResource(
            if (collect)
                R.mipmap.icon_collect_sel
            else
                R.mipmap.icon_collect_nor
        )
    }

    override fun setIsGroupPriceCommodity() {
        // INVISIBLE rather than GONE keeps the button's layout space, so the neighbouring buttons
        // do not shift.
        mAddToShoppingCarButton.visibility = View.INVISIBLE
    }

    override fun showPriceGroupSelector(shoppingCar: CommodityInShoppingCar, priceGroup: List<CommodityPriceGroup>) {
        // Picking a group opens order confirmation with a one-item list holding this cart entry
        // and the chosen group, tagged as coming from the detail page.
        CommodityPriceSelectDialog(this, priceGroup) {
            MallConfirmOrderActivity.startActivity(
                this@MallCommodityDetailActivity,
                arrayListOf(shoppingCar),
                null,
                true,
                it,
                MallConfirmOrderActivity.fromCommodityDetail
            )
        }.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys AgentWeb consumes, such as back within the page, are reported as handled; all
        // others go to the default handling.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) true else super.onKeyDown(keyCode, event)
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
        // Forwards results so file chooser requests started from the web page get their selected
        // files.
        mAgentWeb.uploadFileResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Web cleanup runs before super.onDestroy while the view is still attached to the
        // activity.
        mAgentWeb.clearWebCache()
        mAgentWeb.destroyAndKill()
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    // Shows the same login prompt as the collect handler and returns false when no user is stored;
    // returns true without any UI otherwise.
    private fun checkLogin(): Boolean {
        return if (User.get() == null) {
            AlertDialog.Builder(this).setTitle(R.string.reminder).setMessage(R.string.toast_not_login)
                .setPositiveButton(R.string.sure) { _, _ ->
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                }.setNegativeButton(R.string.cancel, null).show()
            false
        } else
            true
    }

    override fun onSpecLoad(type: Int, specs: List<Commodity.GoodsSpecWrapper>) {
        // The type is set before show so the dialog's sure callback reports the action that
        // requested these specs.
        mSpecDialog.setType(type)
        mSpecDialog.setSpecs(specs)
        mSpecDialog.show()
    }
}
