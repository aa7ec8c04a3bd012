package com.norberex.hd.activities.adapter

import android.view.View
import com.dalvanix.framework.common.adapter.BasicAdapter

/**
 * The row's child [viewId] through [BasicAdapter]'s view holder cache, in the receiver form the
 * Kotlin adapters call it.
 */
fun View.getViewFromViewHolder(viewId: Int): View = BasicAdapter.getViewFromViewHolder(this, viewId)
