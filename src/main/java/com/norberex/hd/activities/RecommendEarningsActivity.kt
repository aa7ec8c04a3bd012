/*
 * Sets the title and adds three tabs. The first is the earnings detail; the members list (type 0)
 * and merchants list (type 1) come from the same fragment class. The first tab is then selected.
 */
package com.norberex.hd.activities

import android.os.Bundle
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.RecommendEarningsDetailFragment
import com.norberex.hd.activities.fragment.RecommendMerchantOrMemberFragment

class RecommendEarningsActivity : BaseTabPagerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleText(R.string.recommend_earnings)

        addTab(R.string.recommend_earnings_detail, RecommendEarningsDetailFragment())
        addTab(R.string.my_members, RecommendMerchantOrMemberFragment().setType(0))
        addTab(R.string.my_merchants, RecommendMerchantOrMemberFragment().setType(1))
        setCurrentTab(0)
    }
}
