package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.dalvanix.framework.common.StatusBarUtil
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.mvp.presenter.ReviewPresenter
import com.norberex.hd.widgets.StarBar
import kotlinx.android.synthetic.main.activity_order_review.*

/**
 * Reviews a bought commodity (type_Commodity) or a merchant paid at its counter (type_Merchant):
 * stars and text go to ReviewPresenter, which checks them, sends the review and closes the screen.
 */
class OrderReviewActivity : BaseMvpActivity() {

    companion object {
        /**
         * Values for the "type" extra. Any value other than type_Merchant gets the commodity
         * title.
         */
        const val type_Commodity = 0
        const val type_Merchant = 1

        /**
         * id is the comment id of the order (for a merchant order awaiting review, its id); name and
         * pic are only shown.
         */
        fun startActivity(ctx: Context, id: String, name: String?, pic: String?, type: Int) {
            val intent = Intent(ctx.applicationContext, OrderReviewActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("name", name)
            intent.putExtra("pic", pic)
            intent.putExtra("type", type)
            ctx.startActivity(intent)
        }
    }

    private val presenter = ReviewPresenter(this)

    /**
     * -1 until a star is tapped, which the presenter reads as no rating.
     */
    private var star = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_review)
        StatusBarUtil.setTransparent(this)
        // A missing type falls back to commodity.
        val type = intent.getIntExtra("type", type_Commodity)
        mTitleTextView.text = if (type == type_Merchant) "评价商家" else "评价商品"
        mNameTextView.text = intent.getStringExtra("name")
        Glide.with(this).load(intent.getStringExtra("pic"))
                .placeholder(R.mipmap.bg_place_holder_square)
                .into(mLogoImageView)
        mRatingBar.setOnStarChangedListener(object : StarBar.OnStarChangedListener {
            override fun onStarChanged(number: Float) {
                // The star bar reports a Float and toInt drops the fraction, e.g. 3.5 becomes 3.
                star = number.toInt()
            }
        })
        mSubmitButton.setOnClickListener {
            // This screen sends no pictures; the list is always empty. The content goes as raw
            // text for the presenter to check.
            presenter.review(type, intent.getStringExtra("id"), mReviewContentEditText.text.toString(), emptyList(), star)
        }
    }
}
