/*
 * Shows a promotion screen with the user's avatar and name, a QR code, and a background bitmap
 * sized to its container. onCreate creates the presenter, wires the share button to it and asks it
 * to load the QR code. The presenter answers through the PopularizeView methods setUserInfo and
 * setPopularizeQRCode. The background bitmap and its drawable are kept in fields so onDestroy can
 * detach and recycle them after destroying the presenter.
 */
package com.norberex.hd.activities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.ViewTreeObserver
import com.bumptech.glide.Glide
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.mvp.presenter.PopularizePresenter
import com.norberex.hd.mvp.view.PopularizeView
import com.dalvanix.framework.common.ImageUtils
import com.dalvanix.framework.common.StatusBarUtil
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.activity_popularize.*

class PopularizeActivity : BaseMvpActivity(), PopularizeView {

    private lateinit var presenter: PopularizePresenter

    private var mBgBitmap: Bitmap? = null
    private var mBgBitmapDrawable: BitmapDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popularize)
        StatusBarUtil.setTransparent(this)

        presenter = PopularizePresenter(this)

        mShareButton.setOnClickListener {
            presenter.share()
        }

        // The background is scaled to the container, so it is loaded once the container has been laid out
        mContainerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the background is decoded once
                // and not again on later layout passes.
                mContainerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val id = resources.getIdentifier("bg_popularize", "mipmap", packageName)
                // The container's width and height are only meaningful after layout, which is why
                // getSmallBitmap is called here.
                mBgBitmap = ImageUtils.getSmallBitmap(resources, id, mContainerView.width, mContainerView.height)
                mBgBitmapDrawable = BitmapDrawable(mBgBitmap)
                mContainerView.setBackgroundDrawable(mBgBitmapDrawable)
            }
        })

        presenter.loadPopularizeQRCode()
    }

    override fun onDestroy() {
        presenter.destroy()

        // The drawable's callback is cleared before the bitmap under it is recycled below.
        mBgBitmapDrawable?.let {
            mBgBitmapDrawable?.callback = null
            mBgBitmapDrawable = null
        }

        // If layout never ran, both fields are still null and these blocks do nothing.
        mBgBitmap?.let {
            mBgBitmap?.recycle()
            mBgBitmap = null
        }

        super.onDestroy()
    }

    override fun setUserInfo(name: String, logo: String) {
        // The logo string is loaded by Glide and cropped to a circle, with a round placeholder
        // shown until it arrives.
        Glide.with(this)
                .load(logo)
                .placeholder(R.mipmap.bg_place_holder_circle)
                .bitmapTransform(CropCircleTransformation(applicationContext))
                .into(mUserLogoImageView)
        mUserNameTextView.text = name
    }

    override fun setPopularizeQRCode(qrCodeBitmap: Bitmap) {
        mQRCodeImageView.setImageBitmap(qrCodeBitmap)
    }

}
