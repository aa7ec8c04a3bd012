package com.norberex.hd.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * The banner of com.bigkoo.convenientbanner under the name the layouts use, for items of any type.
 */
class ConvenientBanner(context: Context, attrs: AttributeSet?) : com.bigkoo.convenientbanner.ConvenientBanner<Any>(context, attrs)
