/*
 * Hosts tabbed pages: each addTab call appends a radio button and a list fragment in the same
 * order, so a tab's view id, its index and its page position are the same number. Two listeners
 * keep both sides in step: a swipe checks the matching radio button, and a checked button moves
 * the pager. The adapter is created in onCreate, so tabs can only be added after super.onCreate
 * has run in a subclass.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.BasicListFragment
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.getColorStatusListByRes

import kotlinx.android.synthetic.main.activity_base_tab_peger_list.*

import java.util.LinkedList

open class BaseTabPagerActivity : BaseMvpActivity() {

    /**
     * Pages in tab order; the list index is both the pager position and the radio button id.
     */
    private val mFragments = LinkedList<BasicListFragment<*>>()
    private val mOnPagedChangedListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // A swipe to a page checks the radio button whose id equals that page position.
        override fun onPageSelected(position: Int) {
            mTabContainer.check(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_tab_peger_list)
        StatusBarUtil.setTransparent(this)
        // Starting value only; addTab raises it to the fragment count, so every page stays in
        // memory.
        mViewPager.offscreenPageLimit = 10
        mViewPager.adapter = initPagerAdapter()
        mViewPager.addOnPageChangeListener(mOnPagedChangedListener)
        // checkedId is the tab index, because addTab sets each button's id to its position.
        mTabContainer.setOnCheckedChangeListener { group, checkedId ->
            // detach the page listener so switching pages does not re-check the tab
            mViewPager.removeOnPageChangeListener(mOnPagedChangedListener)
            mViewPager.currentItem = checkedId
            mViewPager.addOnPageChangeListener(mOnPagedChangedListener)
        }
    }

    /**
     * Set by initPagerAdapter during onCreate; calling addTab before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFragmentPagerAdapter: FragmentPagerAdapter

    private fun initPagerAdapter(): FragmentPagerAdapter {
        mFragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }
        }
        return mFragmentPagerAdapter
    }

    fun addTab(name: Int, fragment: BasicListFragment<*>) {
        addTab(getString(name), fragment)
    }

    fun addTab(name: String, fragment: BasicListFragment<*>) {
        val tabRadioButton = RadioButton(applicationContext)
        tabRadioButton.setTextColor(getColorStatusListByRes(R.color.base_tab_text_color))
        tabRadioButton.buttonDrawable = null
        tabRadioButton.gravity = Gravity.CENTER
        tabRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tabRadioButton.text = name
        // Uses the child count before the add, so the first tab gets id 0 and the second id 1.
        // This matches the fragment index only while the container holds nothing but tab buttons.
        tabRadioButton.id = mTabContainer.childCount
        // Zero width with weight 1 splits the row evenly: three tabs each take a third.
        val layoutParams = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        mTabContainer.addView(tabRadioButton, layoutParams)
        mFragments.add(fragment)
        // With 3 tabs the limit becomes 3, so no page is destroyed when moving between tabs.
        mViewPager.offscreenPageLimit = mFragments.size
        // Tells the pager the page count changed so the new fragment can be shown.
        mFragmentPagerAdapter.notifyDataSetChanged()
    }

    /**
     * Checking the button fires the checked-change listener, which moves the pager to the same
     * position.
     */
    fun setCurrentTab(position: Int) {
        mTabContainer.check(position)
    }


    fun setTitleText(res: Int) {
        mNavigationBar.setTitleText(res)
    }


    fun setTitleText(res: String) {
        mNavigationBar.setTitleText(res)
    }
}
