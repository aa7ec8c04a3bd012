/*
 * Opens the camera scanner and hands the first decoded text back in two ways: as the "result"
 * extra of an OK activity result and as an EventBus post under the ScanQRCode key. The screen then
 * closes. If the camera cannot open, it shows a toast and closes.
 */
package com.norberex.hd.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.norberex.hd.R
import com.norberex.hd.common.EventKeys
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity
import kotlinx.android.synthetic.main.activity_qrcode_scan.*
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus

open class QRCodeScanActivity : BaseActivity(), QRCodeView.Delegate {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_scan)
        StatusBarUtil.setTransparent(this)
        mZXingView.startSpot() // 开始识别
        mZXingView.setDelegate(this)
    }

    override fun onScanQRCodeSuccess(result: String?) {
        val data = Intent()
        data.putExtra("result", result)
        setResult(Activity.RESULT_OK, data)
        // The caller waiting on the activity result and any subscriber tagged ScanQRCode get the
        // same string.
        EventBus.getDefault().post(result, EventKeys.ScanQRCode)
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {
        toast("摄像头打开失败")
        finish()
    }

    override fun onDestroy() {
        // Recognition is stopped before the camera is released.
        mZXingView.stopSpot() // 停止识别
        mZXingView.stopCamera()
        super.onDestroy()
    }
}
