/*
 * Feeds a view pager from an in-memory fragment list, refreshing the pager after each batch is
 * appended.
 */
package com.norberex.hd.activities.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.LinkedList

class BaseFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = LinkedList<Fragment>()

    fun setFragments(vararg fms: Fragment) {
        // Appends rather than replaces, so repeated calls add pages after the existing ones.
        fragments.addAll(fms)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
