/*
 * Shows the user's profile screen: avatar, name, VIP mark, collection counts, money totals and a
 * membership-level progress bar, plus two icon grids that open order lists and helper pages.
 * onActivityCreated wires the click handlers and fills both grids, and fills the profile through
 * initData only when User.get() returns a user. onResume calls loadGradle on every resume, which
 * fetches the grade over the network and sets the bar, its end labels and the level name. Both
 * initData and the grade callback end in calProgressBar, which waits for layout and then slides
 * the marker image to the bar's current progress.
 */
package com.norberex.hd.activities.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.activities.AccountMgrActivity
import com.norberex.hd.activities.BrowserActivity
import com.norberex.hd.activities.CollectedCommodityActivity
import com.norberex.hd.activities.CollectedMerchantActivity
import com.norberex.hd.activities.CollectedStoreActivity
import com.norberex.hd.activities.OrderActivity
import com.norberex.hd.activities.OrderInAfterSalesActivity
import com.norberex.hd.activities.PopularizeActivity
import com.norberex.hd.activities.RecommendEarningsActivity
import com.norberex.hd.activities.WithdrawActivity
import com.norberex.hd.activities.adapter.MineGridAdapter
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Grade
import com.norberex.hd.bean.User
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.getDrawableByRes
import com.dalvanix.framework.extension.toBigDecimalHalfUp
import com.dalvanix.okgogo.OKGoClient

import java.math.BigDecimal
import java.util.LinkedList

import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BasicSupportFragment() {

    // Both adapters get their items once, in onActivityCreated; the order of the add calls fixes
    // the positions that the item click handlers match on.
    private val mOrderAdapter = MineGridAdapter()
    private val mHelperAdapter = MineGridAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the grade and progress bar are fetched again each time the
        // user comes back to this screen.
        loadGradle()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        StatusBarUtil.fitNavigationBar(this.mTopContentView)

        // initData's default argument calls User.get(), so it is only reached when a user is
        // present; without one, the profile views keep what the layout gives them.
        if (User.get() != null) {
            this.initData()
        }

        this.mUserLogoContainer.setOnClickListener {  }

        this.mNameVerifyButton.setOnClickListener {
            val intent = Intent(context.applicationContext, AccountMgrActivity::class.java)
            startActivity(intent)
        }

        this.mWithdrawButton.setOnClickListener {
            val intent = Intent(context.applicationContext, WithdrawActivity::class.java)
            startActivity(intent)
        }

        this.mCommodityCollectionButton.setOnClickListener {

            val intent = Intent(context.applicationContext, CollectedCommodityActivity::class.java)
            startActivity(intent)
        }

        this.mMerchantCollectionButton.setOnClickListener {
            val intent = Intent(context.applicationContext, CollectedMerchantActivity::class.java)
            startActivity(intent)
        }

        this.mStoreCollectionButton.setOnClickListener {
            val intent = Intent(context.applicationContext, CollectedStoreActivity::class.java)
            startActivity(intent)
        }

        this.mRecommendEarningsContainer.setOnClickListener {
            val intent = Intent(context.applicationContext, RecommendEarningsActivity::class.java)
            startActivity(intent)
        }

        this.mMyOrderButton.setOnClickListener {
            OrderActivity.startActivity(this)
        }

        this.mOrderAdapter.run {
            this.add(MineGridAdapter.Item(R.mipmap.icon_obligation, "待付款"))
            this.add(MineGridAdapter.Item(R.mipmap.icon_to_send_goods, "待发货"))
            this.add(MineGridAdapter.Item(R.mipmap.icon_wait_for_receiving, "待收货"))
            this.add(MineGridAdapter.Item(R.mipmap.icon_to_be_evaluated, "待评论"))
            this.add(MineGridAdapter.Item(R.mipmap.icon_after_sale, "退款/售后"))
        }

        this.mOrderGridView.adapter = this.mOrderAdapter

        // Positions follow the five items added above: 0 to 3 open OrderActivity filtered to one
        // order status, and 4 opens the after-sales list. Any other position does nothing.
        this.mOrderGridView.setOnItemClickListener { _, _, position, _ ->

            when (position) {
                0 -> OrderActivity.startActivity(this, OrderActivity.Type_Wait_For_Pay)
                1 -> OrderActivity.startActivity(this, OrderActivity.Type_Wait_For_Send_Out)
                2 -> OrderActivity.startActivity(this, OrderActivity.Type_Wait_For_Receive)
                3 -> OrderActivity.startActivity(this, OrderActivity.Type_Wait_For_Evaluate_Offline)
                4 -> startActivity(Intent(context.applicationContext, OrderInAfterSalesActivity::class.java))
            }
        }

        this.mHelperAdapter.run {
            this.add(MineGridAdapter.Item(R.mipmap.icon_express_check, "快递查询"))
            this.add(MineGridAdapter.Item(R.mipmap.icon_feedback, "我要反馈"))
            this.add(MineGridAdapter.Item(R.mipmap.icon_league, "我要加盟"))
            this.add(MineGridAdapter.Item(R.mipmap.icon_promotion_center, "推广中心"))
        }

        this.mHelperGridView.adapter = this.mHelperAdapter
        // Positions match the four helper items: 0 to 2 open BrowserActivity on a web page titled
        // like the item, and 3 opens PopularizeActivity.
        this.mHelperGridView.setOnItemClickListener {_, _, position, _ ->

            when (position) {
                0 -> BrowserActivity.startActivity(activity, "http://m.kuaidi100.com", "快递查询")
                1 -> BrowserActivity.startActivity(activity, "http://cn.mikecrm.com/ZMkOSJ2", "我要反馈")
                2 -> BrowserActivity.startActivity(activity, "http://cn.mikecrm.com/cnCtCBm", "我要加盟")
                3 -> startActivity(Intent(context.applicationContext, PopularizeActivity::class.java))
            }
        }
    }

    // Centers mLeaveProgressBarImageView on the bar's current progress. The listener fires after
    // layout, when both widths are measured, and removes itself on its first call, so it runs once
    // per calProgressBar call. Example: progress 250, max 1000, a bar 400 px wide and an image 40
    // px wide give 0.25 × 400 − 20 = 80, so the image's x becomes 80. Half the image width uses
    // integer division, so a 41 px image also subtracts 20.
    private fun calProgressBar() {

        this.mLeaveProgressBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                mLeaveProgressBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // 计算当前进度所占比例
                val percentage = mLeaveProgressBar.progress.toFloat() / mLeaveProgressBar.max.toFloat()

                // 图片中心对齐到进度条的当前进度位置
                val toXDelta = mLeaveProgressBar.width * percentage - mLeaveProgressBarImageView.width / 2

                this@MineFragment.mLeaveProgressBarImageView.x = toXDelta
            }
        })
    }

    // Fills the profile views from a User, by default the one from User.get(). It is called again
    // by onUserDataUpdate, so every step must overwrite what an earlier call set. The balance is
    // rounded to two places and then loses trailing zeros (12.50 shows ￥12.5 and 10.00 shows ￥10),
    // while the other amounts keep two decimals (3.456 shows 3.46).
    private fun initData(user: User = User.get()) {

        // Loads the avatar cropped to a circle, showing the round placeholder while it loads.
        Glide.with(this)
            .load(user.avatar)
            .placeholder(R.mipmap.bg_place_holder_circle)
            .bitmapTransform(CropCircleTransformation(context.applicationContext))
            .into(this.mUserLogoImageView)

        // A null or empty idcardName falls back to the generic member label.
        if (user.idcardName.isNullOrEmpty()) {
            this.mUserNameTextView.text = "慧典会员"
        } else {
            this.mUserNameTextView.text = user.idcardName
        }

        // identityFlag 为 1 时用户名旁边显示 VIP 图标
        if (user.identityFlag != 1) {
            // Clearing the drawables matters on refresh: without it, a VIP icon set by an earlier
            // call would stay after identityFlag changes.
            this.mUserNameTextView.setCompoundDrawables(null, null, null, null)
        } else {
            this.mUserNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawableByRes(R.mipmap.ic_vip), null)
        }

        // 商品收藏数量
        this.mCommodityCollectionNumberTextView.text = "${user.goodsCollectionCount}"

        // 商户收藏数量
        this.mMerchantCollectionNumberTextView.text = "${user.mchCollectionCount}"

        // 店铺收藏数量
        this.mStoreCollectionNumberTextView.text = "${user.shopCollectionCount}"

        // 账户余额
        this.mBalanceTextView.text = "￥".append(user.aviableBalance.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString())

        // 累计推荐收益
        this.mRecommendEarningsTextView.text = user.totalRecommendAmount.toBigDecimalHalfUp(2).toPlainString()

        // 消费金
        this.mExpenseAmountTextView.text = user.consumeBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()

        // 累计待赠送
        this.mAmountWaitForGiveAsPresentTextView.text = user.totalExpectAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()

        // 累计产生金额
        this.mAmountTotalTextView.text = user.totalConsumeAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()

        // Schedules the marker placement for the next layout pass, using whatever progress the bar
        // holds at that moment.
        this.calProgressBar()
    }

    // Public hook to refresh the profile after user data changes. It does nothing unless
    // isCreated() is true, because initData writes straight to the views.
    fun onUserDataUpdate() {

        if (!this.isCreated())
            return

        this.initData()
    }

    // Level names from lowest to highest, six in all. The level label indexes this list with grade
    // − 1 after grade is clamped to 1..6.
    private val mGradeDesc = LinkedList<String>().apply { addAll(arrayOf("普通会员", "白银会员", "黄金会员", "铂金会员", "钻石会员", "至尊会员")) }

    // Fetches the user's grade and updates the progress bar, its labels and the level name. It
    // returns at once, sending no request, when there is no user, the token is empty or
    // isCreated() is false. The result is applied later, in onSuccess.
    private fun loadGradle() {

        if (User.get() == null || TextUtils.isEmpty(User.get().token)) return
        if (!this.isCreated()) return

        OKGoClient.create(UserService::class.java)
            .getGrade()
            .execute(object : JsonCallBack<BasicResult<Grade>>() {
                override fun onSuccess(result: BasicResult<Grade>) {
                    // The views are gone once the fragment's view is destroyed.
                    if (!this@MineFragment.isCreated()) return

                    val grade = result.data

                    // 升到顶点了
                    if (grade.integral >= 10000000) {
                        // At or above 10000000 points, the bar is pinned full, both end labels
                        // read the same value and the progress hint is cleared.
                        val millionsAndMillions = "10000000"
                        this@MineFragment.mLeaveProgressMinTextView.text = millionsAndMillions
                        this@MineFragment.mLeaveProgressMaxTextView.text = millionsAndMillions
                        this@MineFragment.mLeaveProgressBar.max = 10000000
                        this@MineFragment.mLeaveProgressBar.progress = 10000000

                        this@MineFragment.mLeaveProgressDescTextView.text = ""

                    } else {
                        // The bar's max is nextIntegral and its progress is the current points;
                        // minIntegral only labels the left end. Example: integral 3000 and
                        // nextIntegral 5000 fill the bar to 60% and put 2000 in the
                        // remaining-points hint.
                        this@MineFragment.mLeaveProgressMinTextView.text = grade.minIntegral.toString()
                        this@MineFragment.mLeaveProgressMaxTextView.text = grade.nextIntegral.toString()
                        this@MineFragment.mLeaveProgressBar.max = grade.nextIntegral
                        this@MineFragment.mLeaveProgressBar.progress = grade.integral

                        // Unlike the line below, this indexes mGradeDesc with the grade itself, kept
                        // within the list. It therefore names the level after the current one:
                        // grade 1 reads "白银会员", and the top grade its own level.
                        this@MineFragment.mLeaveProgressDescTextView.text = getString(R.string.hint_vip_progress, mGradeDesc[grade.grade.coerceAtMost(mGradeDesc.size - 1)], (grade.nextIntegral - grade.integral).toString())
                    }

                    // This is called after max and progress are set, so the marker lands on the
                    // new value.
                    this@MineFragment.calProgressBar()

                    // Clamps grade into 1..6 so that grade − 1 is a valid index into the six
                    // names: 0 shows the first name and 9 shows the last. This runs after the hint
                    // text above, which used the unclamped grade.
                    if (grade.grade < 1) grade.grade = 1
                    else if (grade.grade > 6) grade.grade = 6

                    this@MineFragment.mUserVipLeaveTextView.text = mGradeDesc[grade.grade - 1]
                }
            })
    }
}
