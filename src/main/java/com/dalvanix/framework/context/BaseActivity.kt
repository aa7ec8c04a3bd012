package com.dalvanix.framework.context

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

/**
 * Base of the app's activities: knows whether it is still running, reaches the managed application
 * and closes on a back button click.
 */
open class BaseActivity : AppCompatActivity() {

    private var running = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        running = true
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    /**
     * 从创建到销毁之间，且未在关闭中
     */
    fun isActivityRunning(): Boolean = running && !isFinishing

    fun getManagedApplication(): GeneralApplication = application as GeneralApplication

    /**
     * 返回按钮点击，布局中可用 android:onClick="onBackClick"
     */
    open fun onBackClick(v: View?) {
        finish()
    }
}
