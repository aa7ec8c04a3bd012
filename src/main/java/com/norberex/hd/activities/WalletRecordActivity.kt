/*
 * Shows withdrawal records and earnings records as two ViewPager pages, with tab colours following
 * the selected page. A drop-down dialog switches the earnings page between two record types and
 * always jumps to that page. An optional "index" extra chooses the starting page.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.dialog.DailyEarningsTypeDialog
import com.norberex.hd.activities.fragment.EarningsRecordFragment
import com.norberex.hd.activities.fragment.WithdrawRecordFragment
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.setTextColorRes

import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_wallat_record.*

import org.jetbrains.anko.textResource

class WalletRecordActivity : BaseMvpActivity() {

    /**
     * Starting page taken from the intent; it defaults to 0, the withdrawal page.
     */
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallat_record)
        StatusBarUtil.setTransparent(this)

        index = intent.getIntExtra("index", 0)

        val withdrawRecordFragment = WithdrawRecordFragment()
        // Both fragments share the activity's loadDialog for their loading indicators.
        withdrawRecordFragment.setLoadDialog(loadDialog)
        fragments.add(withdrawRecordFragment)

        val earningsRecordFragment = EarningsRecordFragment()
        earningsRecordFragment.setLoadDialog(loadDialog)
        // The earnings page starts as TypeNormal, the same type as dialog choice 0.
        earningsRecordFragment.setType(EarningsRecordFragment.TypeNormal)
        fragments.add(earningsRecordFragment)

        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                // Fixed at 2 to match the two fragments added above; adding a page means changing
                // this count too.
                return 2
            }

        }

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Page 0 highlights mAllButton; any other page highlights the type tab instead.
                if (position == 0) {
                    mAllButton.setTextColorRes(R.color.colorAccent)
                    mTypeTabTextView.setTextColorRes(R.color.title_text_color)
                } else {
                    mAllButton.setTextColorRes(R.color.title_text_color)
                    mTypeTabTextView.setTextColorRes(R.color.colorAccent)
                }
            }
        })

        mAllButton.setOnClickListener {
            mViewPager.currentItem = 0
        }

        mFilterTabButton.setOnClickListener {
            // mTypeDialog is lateinit but is assigned later in onCreate, before any click can be
            // handled.
            mTypeDialog.showAsDropDown(mFilterTabButton)
        }

        mTypeDialog = DailyEarningsTypeDialog(this, {
            // Choices 0 and 1 set both the label and the fragment type; any other value changes
            // neither, yet the pager still moves to page 1.
            when(it) {
                0 -> {
                    mTypeTabTextView.textResource = R.string.give_as_a_present_amount
                    earningsRecordFragment.setType(EarningsRecordFragment.TypeNormal)
                }
                1 -> {
                    mTypeTabTextView.textResource = R.string.recommend_earnings
                    earningsRecordFragment.setType(EarningsRecordFragment.TypeRecommend)
                }
            }
            mViewPager.currentItem = 1
        })

        // Open the page passed in the intent after a short delay
        if (index > 0) {
            // Only an index above 0 is posted, because page 0 is already shown; for example, index
            // 1 opens the earnings page 300 ms after creation.
            Handler().postDelayed({
                mViewPager.currentItem = index
            }, 300)
        }
    }

    /**
     * Although declared last, this list is initialised when the activity is constructed, so it
     * already exists when onCreate adds the fragments; getItem relies on this add order.
     */
    private val fragments = LinkedList<Fragment>()
    private lateinit var mTypeDialog: DailyEarningsTypeDialog
}
