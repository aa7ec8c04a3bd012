/*
 * Shows the shopping car layout as a plain screen and makes the status bar transparent over it.
 */
package com.norberex.hd.activities

import android.os.Bundle

import com.norberex.hd.R
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity

class MallShoppingCarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_car)
        StatusBarUtil.setTransparent(this)
    }


}
