/*
 * Shows the account screen for the locally stored User and routes its buttons to sub-screens.
 * onResume fills in the avatar, name, member number and verification label from User.get() each
 * time the screen returns to the foreground. Verification state is read from identityFlag and
 * idVerifyReqFlag in two places, the label in onResume and the branching in onNameAuthClick, so a
 * change to one mapping needs the same change in the other. Logout asks for confirmation, sends a
 * logout request, then clears the stored user and closes the screen.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.User
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.append
import com.dalvanix.okgogo.OKGoClient
import jp.wasabeef.glide.transformations.CropCircleTransformation

class AccountMgrActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_mgr)
        StatusBarUtil.setTransparent(this)
        findViewById<RelativeLayout>(R.id.mUserInfoContainer).setOnClickListener {
            startActivity(UserInfoMgrActivity::class.java)
        }
        findViewById<FrameLayout>(R.id.mAddressMgrButton).setOnClickListener {
            startActivity(AddressMgrActivity::class.java)
        }
        findViewById<FrameLayout>(R.id.mModifyPasswordButton).setOnClickListener {
            startActivity(ModifyPasswordActivity::class.java)
        }
        findViewById<FrameLayout>(R.id.mNameAuthenticationButton).setOnClickListener {
            onNameAuthClick()
        }

        findViewById<TextView>(R.id.mLogoutButton).setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle(R.string.reminder)
                    .setMessage("确定要退出登录?")
                    .setPositiveButton(R.string.sure) { dialog, which ->
                        OKGoClient.create(UserService::class.java)
                                .logout().execute(object : StringCallback() {
                                    // The server response is ignored, so a failed logout request
                                    // does not stop the local logout.
                                    override fun onSuccess(response: Response<String>?) {
                                    }
                                })
                        // Deletes the stored user and finishes the screen 100 ms after the request
                        // is sent, whether or not it has completed.
                        Handler().postDelayed({
                            User.deleteUser()
                            finish()
                        }, 100)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }
    }

    /**
     * Refreshing here rather than in onCreate picks up edits made in UserInfoMgrActivity or the
     * authentication screens on return.
     */
    override fun onResume() {
        super.onResume()
        val user = User.get()
        // With no stored user, every view keeps its layout default.
        if (user != null) {
            Glide.with(this).load(user.avatar).placeholder(R.mipmap.bg_place_holder_circle)
                    .bitmapTransform(CropCircleTransformation(applicationContext))
                    .into(findViewById<ImageView>(R.id.mUserLogoImageView))
            // A null or empty idcardName falls back to a fixed placeholder member name.
            if (user.idcardName == null || user.idcardName == "") {
                findViewById<TextView>(R.id.mUserNameTextView).text = ("示例会员")
            } else {
                findViewById<TextView>(R.id.mUserNameTextView).text = (user.idcardName)
            }
            findViewById<TextView>(R.id.mMemberNumberLeaveTextView).text = append("会员号：", user.phone)

            // For example, identityFlag 0 with idVerifyReqFlag 2 shows the failed label, while
            // identityFlag 0 with idVerifyReqFlag 1 shows the in-progress label. Any non-zero
            // identityFlag shows the verified label whatever the request flag holds.
            if (user.identityFlag == 0) {
                if (user.idVerifyReqFlag == 0) {
                    findViewById<TextView>(R.id.mAuthStatusTextView).text = ("未认证")
                } else if (user.idVerifyReqFlag == 2) {
                    findViewById<TextView>(R.id.mAuthStatusTextView).text = ("认证失败")
                } else {
                    findViewById<TextView>(R.id.mAuthStatusTextView).text = ("认证中")
                }
            } else {
                findViewById<TextView>(R.id.mAuthStatusTextView).text = ("已认证")
            }
        }
    }


    private fun onNameAuthClick() {
        val user = User.get()
        // Follows the onResume mapping. An unverified user opens the authentication form. A failed
        // attempt offers manual authentication in a confirmation dialog. A pending request only
        // shows a wait message.
        if (user.identityFlag == 0) {
            if (user.idVerifyReqFlag == 0) {
                startActivity(NameAuthenticationActivity::class.java)
            } else if (user.idVerifyReqFlag == 2) {
                //申请人工认证
                AlertDialog.Builder(this)
                        .setMessage("认证失败,是否申请人工认证?")
                        .setPositiveButton(R.string.sure) { dialog, which ->
                            startActivity(NameAuthenticationManualActivity::class.java)
                        }.setNegativeButton(R.string.cancel, null).show()
            } else {
                AlertDialog.Builder(this).setMessage("实名认证中,请耐心等待!").setPositiveButton(R.string.sure, null).show()
            }
        } else {
            // A user who is already verified is also sent to NameAuthenticationActivity.
            startActivity(NameAuthenticationActivity::class.java)
        }
    }


    /**
     * Builds the intent from the application context and a target class, for the plain navigation
     * clicks.
     */
    private fun startActivity(clasz: Class<*>) {
        val intent = Intent(applicationContext, clasz)
        startActivity(intent)
    }

}
