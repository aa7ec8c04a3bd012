/*
 * Shows the signed-in user's profile and lets them change the avatar and sex. Tapping the avatar
 * opens a single-image picker, after a runtime permission check on Android 6.0 and later. The
 * chosen image is compressed on a background thread into a fixed cache file. ImageUploadPresenter
 * then uploads it, and UserPresenter records the uploaded path. onHeaderUpdate saves that path to
 * the stored User and redraws the circle avatar. A sex choice is sent through UserPresenter, and
 * the label is filled in only when onSexUpdate reports the new value.
 */
package com.norberex.hd.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.bumptech.glide.Glide
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.norberex.hd.Application
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.presenter.ImageUploadPresenter
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.ImageUploadView
import com.norberex.hd.mvp.view.UserInfoView
import com.norberex.hd.mvp.view.UserView
import com.norberex.hd.utils.GlideV3ImagePickerDisplayer
import com.norberex.hd.utils.RequestCodes
import com.lwkandroid.imagepicker.ImagePicker
import com.lwkandroid.imagepicker.data.ImageBean
import com.lwkandroid.imagepicker.data.ImagePickType
import com.dalvanix.framework.common.ImageUtils
import com.dalvanix.framework.common.StatusBarUtil

import java.io.File

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.activity_user_info_edit.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class UserInfoMgrActivity : BaseMvpActivity(), ImageUploadView, UserInfoView {

    /**
     * Both presenters take this activity as their view, so their results return through the
     * ImageUploadView and UserInfoView callbacks below.
     */
    private val mImageUploadPresenter = ImageUploadPresenter(this)
    private val mUserPresenter = UserPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_edit)
        StatusBarUtil.setTransparent(this)
        val user = User.get()
        Glide.with(this).load(user.avatar)
                .placeholder(R.mipmap.bg_place_holder_circle)
                .bitmapTransform(CropCircleTransformation(applicationContext))
                .into(mUserHeaderImageView)

        mMemberNumberTextView.text = user.phone
        // The sex label starts empty and is filled only by onSexUpdate after a change succeeds.
        mSexTextView.text = ""
        mNameTextView.text = user.idcardName

        mUserHeaderImageContainer.setOnClickListener { onUserHeaderImageClick() }

        // The member number is read-only here; the dialog only informs the user and changes
        // nothing.
        mMemberNumberContainer.setOnClickListener {
            AlertDialog.Builder(this@UserInfoMgrActivity)
                    .setMessage("暂不支持修改会员号!")
                    .setPositiveButton(R.string.sure, null)
                    .show()
        }

        mSexContainer.setOnClickListener {
            AlertDialog.Builder(this@UserInfoMgrActivity)
                    .setItems(arrayOf("男", "女", "保密"), { dialog, which ->
                        val selected = when(which) {
                            0 -> "男"
                            1 -> "女"
                            else -> "保密"
                        }
                        mUserPresenter.modifyUserSex(selected)
                    })
                    .show()
        }
    }

    private fun onUserHeaderImageClick() {
        // Before API 23 there are no runtime permissions, so the picker starts at once; the return
        // keeps the permission request from also running.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ImagePicker()
                    .needCamera(true)
                    .pickType(ImagePickType.SINGLE)
                    .displayer(GlideV3ImagePickerDisplayer())
                    .start(this, RequestCodes.REQUEST_SELECTE_IMAGE)
            return
        }
        // On API 23 and later the picker opens only after storage and camera permissions are all
        // granted; a denial shows a toast and opens nothing.
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permissions: Array<out String>) {
                ImagePicker()
                        .needCamera(true)
                        .pickType(ImagePickType.SINGLE)
                        .displayer(GlideV3ImagePickerDisplayer())
                        .start(this@UserInfoMgrActivity, RequestCodes.REQUEST_SELECTE_IMAGE)
            }

            override fun permissionDenied(permissions: Array<out String>) {
                toast("你未允许读写存储卡权限/拍照权限，不能选择照片/拍摄照片!")
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /**
     * Any RESULT_OK result is read as picker output whatever the requestCode; only the first image
     * is used, and a missing or empty list does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            val resultList = data!!.getParcelableArrayListExtra<ImageBean>(ImagePicker.INTENT_RESULT_DATA)
            if (resultList != null && resultList.isNotEmpty()) {
                val selectedLogoImagePath = resultList[0].imagePath
                compressImage(selectedLogoImagePath)
            }
        }
    }

    private fun compressImage(selectedLogoImagePath: String) {
        // Loading is shown before the background work; it is cleared here on compression failure
        // or in onUploadFailed.
        loading()
        doAsync {
            val cacheDir = File(Application.instance.LOCAL_IMAGE_CACHE_PATH)

            if (!cacheDir.exists()) {
                // The cache directory is created first because createNewFile fails when the parent
                // folder is missing.
                cacheDir.mkdirs()
            }

            // The same file name is used on every pick, so each new avatar overwrites the previous
            // temporary file.
            val file = File(Application.instance.LOCAL_IMAGE_CACHE_PATH, "temp_user_logo.jpg")
            if (!file.exists()) {
                file.createNewFile()
            }

            // A false result means nothing was written, and the else branch reports the failure
            // instead of uploading.
            val result = ImageUtils.compressAndSaveImage(selectedLogoImagePath, file.absolutePath, 480, 800, 200)
            if (result) {
                val path = file.absolutePath
                // The path is set on the background thread, but upload is started back on the UI
                // thread.
                mImageUploadPresenter.setUploadImagePath(path)
                runOnUiThread {
                    mImageUploadPresenter.upload()
                }
            } else {
                runOnUiThread {
                    completeLoading()
                    toast("图片压缩失败，可能是内存已满!")
                }
            }
        }
    }

    override fun onUploadFailed() {
        toast("头像上传失败!")
        completeLoading()
    }

    override fun onImageUpload(path: String) {
        // Passes the uploaded image's path to mUserPresenter to set as the user's avatar.
        mUserPresenter.updateUserHeaderImage(path)
    }

    /**
     * Saving the path to the stored User lets later User.get() calls, such as in onCreate, load
     * the new avatar.
     */
    override fun onHeaderUpdate(path: String) {
        val user = User.get()
        user.avatar = path
        user.save()
        Glide.with(this).load(path)
                .placeholder(R.mipmap.bg_place_holder_circle)
                .bitmapTransform(CropCircleTransformation(applicationContext))
                .into(mUserHeaderImageView)
    }

    override fun onSexUpdate(sex: String) {
        mSexTextView.text = sex
    }
}
