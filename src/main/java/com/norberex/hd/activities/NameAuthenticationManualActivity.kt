/*
 * Collects the manual real-name form and two ID card photos, then hands all five values to
 * UserPresenter on submit. Each image view calls pickPhoto for its side. Storage and camera
 * permissions are asked first, and only on grant is the side remembered in pickingFront and the
 * single-image picker started. The picker's answer arrives in onActivityResult, which reads
 * pickingFront to store the file path in photoFront or photoReverseSide and to preview the photo.
 * onAuthSuccessful closes the screen.
 */
package com.norberex.hd.activities

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.dalvanix.framework.common.StatusBarUtil
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.lwkandroid.imagepicker.ImagePicker
import com.lwkandroid.imagepicker.data.ImageBean
import com.lwkandroid.imagepicker.data.ImagePickType
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.NameAuthView
import com.norberex.hd.utils.GlideV3ImagePickerDisplayer
import com.norberex.hd.utils.RequestCodes
import kotlinx.android.synthetic.main.activity_name_authentication_manual.*
import org.jetbrains.anko.toast
import java.io.File

/**
 * Manual real-name verification: name, ID card number, period of validity and the two sides of the
 * ID card, picked with the image picker; UserPresenter checks them and uploads the photos.
 */
class NameAuthenticationManualActivity : BaseMvpActivity(), NameAuthView {

    private val presenter = UserPresenter(this)

    /**
     * Local file paths of the picked photos. Each stays empty until its side is picked and is sent
     * as it stands on submit.
     */
    private var photoFront = ""
    private var photoReverseSide = ""
    /**
     * Which side the running pick is for.
     */
    private var pickingFront = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_authentication_manual)
        StatusBarUtil.setTransparent(this)
        mPhotoFrontImageView.setOnClickListener { pickPhoto(true) }
        mPhotoReverseSideImageView.setOnClickListener { pickPhoto(false) }
        mSubmitButton.setOnClickListener {
            // Texts are read at tap time, together with whatever paths the two fields hold then,
            // so a side never picked goes as an empty string.
            presenter.realNameAuth(mRealNameEditText.text.toString(), mIdCardNumberEditText.text.toString(),
                    mPeriodOfValidityEditText.text.toString(), photoFront, photoReverseSide)
        }
    }

    private fun pickPhoto(front: Boolean) {
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permissions: Array<out String>) {
                // Set only after permission is granted and just before the picker starts, because
                // the result intent does not say which image view asked.
                pickingFront = front
                ImagePicker()
                        .needCamera(true)
                        .pickType(ImagePickType.SINGLE)
                        .displayer(GlideV3ImagePickerDisplayer())
                        .start(this@NameAuthenticationManualActivity, RequestCodes.REQUEST_SELECTE_IMAGE)
            }

            override fun permissionDenied(permissions: Array<out String>) {
                // On refusal the picker never opens, and pickingFront keeps the side of the
                // previous pick.
                toast("你未允许读写存储卡权限/拍照权限，不能选择照片/拍摄照片!")
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests and cancelled picks leave both photos as they were.
        if (requestCode != RequestCodes.REQUEST_SELECTE_IMAGE || resultCode != RESULT_OK) return
        val images = data?.getParcelableArrayListExtra<ImageBean>(ImagePicker.INTENT_RESULT_DATA)
        // A missing or empty list is ignored. With the SINGLE pick type only the first image
        // matters.
        if (images == null || images.isEmpty()) return
        val path = images[0].imagePath
        if (pickingFront) {
            photoFront = path
            Glide.with(this).load(File(path)).into(mPhotoFrontImageView)
        } else {
            photoReverseSide = path
            Glide.with(this).load(File(path)).into(mPhotoReverseSideImageView)
        }
    }

    override fun onAuthSuccessful() {
        finish()
    }
}
