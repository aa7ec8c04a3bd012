/*
 * Shows the user's orders in five swipeable pages, each an OrderFragment bound to one order-type
 * code, with a radio-tab strip kept in step with the pager both ways. Tab taps move the pager
 * through onTabCheckedChangeListener, and page swipes re-check the tabs in onPageSelected with
 * that listener detached so the two don't feed each other. The first and last tabs also switch
 * their fragment between an online and an offline code on repeated taps, showing the choice as the
 * tab's text. All fragments share one LoadDialog, and the launching intent's defaultType picks the
 * starting page and variant.
 */
package com.norberex.hd.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.widget.RadioGroup
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.OrderFragment
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.dialog.LoadDialog
import kotlinx.android.synthetic.main.activity_order.*
import java.util.LinkedList

/**
 * 我的订单页面
 */
class OrderActivity : BaseActivity() {
    private lateinit var mLoadDialog: LoadDialog
    /**
     * Index equals pager position: 0 all, 1 to pay, 2 to send out, 3 to receive, 4 to evaluate.
     * The tab handlers below address fragments[0] and fragments[4] directly, so the order of the
     * adds must stay as it is.
     */
    private val fragments = LinkedList<OrderFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        StatusBarUtil.setTransparent(this)
        // Created before the fragments because each one receives this same dialog in create.
        mLoadDialog = LoadDialog(this)
        fragments.add(OrderFragment.create(mLoadDialog, Type_All_Offline))
        fragments.add(OrderFragment.create(mLoadDialog, Type_Wait_For_Pay))
        fragments.add(OrderFragment.create(mLoadDialog, Type_Wait_For_Send_Out))
        fragments.add(OrderFragment.create(mLoadDialog, Type_Wait_For_Receive))
        fragments.add(OrderFragment.create(mLoadDialog, Type_Wait_For_Evaluate_Offline))
        mTabRadioGroup.setOnCheckedChangeListener(onTabCheckedChangeListener)
        // With five pages a limit of 5 keeps every other page attached, so swiping never destroys
        // and rebuilds a fragment.
        mViewPager.offscreenPageLimit = 5
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Detached while the tabs are set in code, so these checks don't call back into
                // the pager; it is attached again at the end of the method.
                mTabRadioGroup.setOnCheckedChangeListener(null)
                when(position){
                    // The All and Evaluate buttons are set through isChecked by hand, and check(0)
                    // is used for them; 0 matches no id in onTabCheckedChangeListener.
                    0->{  mTabWaitForEvaluateRadioButton.isChecked = false;mTabAllRadioButton.isChecked = true;mTabRadioGroup.check(0) }
                    1->{  mTabWaitForEvaluateRadioButton.isChecked = false;mTabAllRadioButton.isChecked = false;mTabRadioGroup.check(R.id.mTabWaitForPayRadioButton) }
                    2->{  mTabWaitForEvaluateRadioButton.isChecked = false;mTabAllRadioButton.isChecked = false;mTabRadioGroup.check(R.id.mTabWaitForSendOutRadioButton) }
                    3->{  mTabWaitForEvaluateRadioButton.isChecked = false;mTabAllRadioButton.isChecked = false;mTabRadioGroup.check(R.id.mTabWaitForReceiveRadioButton) }
                    4->{  mTabWaitForEvaluateRadioButton.isChecked = true;mTabAllRadioButton.isChecked = false;mTabRadioGroup.check(0) }
                }
                mTabRadioGroup.setOnCheckedChangeListener(onTabCheckedChangeListener)
            }
        })
        // Pages come from the prebuilt list, so the pager and the tab handlers work on the same
        // instances.
        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments.get(position)
            }

            override fun getCount(): Int {
                return fragments.size
            }

            // After recreation the pager shows the fragments it restored, so each takes the place,
            // the type and the dialog of the new one, and the tabs' setType calls reach it.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as OrderFragment
                if (fragment !== fragments[position]) {
                    fragment.setLoadDialog(mLoadDialog)
                    fragment.setType(fragments[position].getType(), true)
                    fragments[position] = fragment
                }
                return fragment
            }
        }


        // A tap on an unchecked button first runs the checked-change listener below, then this
        // one. Example: fragment holds Type_All_Offline, so the label becomes 线下, then the else
        // branch here makes it 线上 and sets Type_All_Online. On an already checked tab each tap
        // alternates 线上 and 线下 with the matching type.
        mTabAllRadioButton.setOnClickListener {
            if(mTabAllRadioButton.isChecked){//被选中
                if(mTabAllRadioButton.text=="全部"){
                    mTabAllRadioButton.text="线上"
                    fragments[0].setType(Type_All_Online,true)
                }
                else if(mTabAllRadioButton.text=="线上"){
                    mTabAllRadioButton.text="线下"
                    fragments[0].setType(Type_All_Offline,true)
                }
                else{
                    mTabAllRadioButton.text="线上"
                    fragments[0].setType(Type_All_Online,true)
                }
            }
        }
        mTabAllRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){//被选中
                // The label follows the fragment's current type, so re-checking the tab shows the
                // variant it was left on; -1 and unknown codes show 线上.
                mTabAllRadioButton.text=when(fragments[0].getType()){
                    -1->"线上"
                    Type_All_Online->"线上"
                    Type_All_Offline->"线下"
                    else->"线上"
                }
                // The two hand-managed toggle tabs clear each other here.
                mTabWaitForEvaluateRadioButton.isChecked = false;
                mTabRadioGroup.check(0)
                mViewPager.currentItem=0
            }
            else{//取消选中
                // Restores the plain label once another tab takes over.
                mTabAllRadioButton.text = "全部"
            }
        }
        // Mirrors the All tab for page 4, alternating Type_Wait_For_Evaluate_Online and
        // Type_Wait_For_Evaluate_Offline.
        mTabWaitForEvaluateRadioButton.setOnClickListener {
            if(mTabWaitForEvaluateRadioButton.isChecked){//被选中
                if(mTabWaitForEvaluateRadioButton.text=="待评价"){
                    mTabWaitForEvaluateRadioButton.text="线上"
                    fragments[4].setType(Type_Wait_For_Evaluate_Online,true)
                }
                else if (mTabWaitForEvaluateRadioButton.text=="线上"){
                    mTabWaitForEvaluateRadioButton.text="线下"
                    fragments[4].setType(Type_Wait_For_Evaluate_Offline,true)
                }
                else{
                    mTabWaitForEvaluateRadioButton.text="线上"
                    fragments[4].setType(Type_Wait_For_Evaluate_Online,true)
                }
            }
        }
        mTabWaitForEvaluateRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){//被选中
                mTabWaitForEvaluateRadioButton.text=when(fragments[4].getType()){
                    -1->"线上"
                    Type_Wait_For_Evaluate_Online->"线上"
                    Type_Wait_For_Evaluate_Offline->"线下"
                    else->"线上"
                }
                mTabAllRadioButton.isChecked = false;
                mTabRadioGroup.check(0)
                mViewPager.currentItem=4
            }
            else{//取消选中
                mTabWaitForEvaluateRadioButton.text="待评价"
            }
        }

        // Without the extra, and for Type_All_Offline, Type_On_After_Sales or any unknown code, no
        // branch matches and the pager stays on page 0 with the initial types.
        val defaultType=intent.getIntExtra("defaultType", Type_All_Offline)
        if(defaultType==Type_All_Online){
            fragments[0].setType(defaultType)
            // Checking the tab fires its checked-change listener, which labels it 线上 from the type
            // just set and moves the pager to page 0.
            mTabAllRadioButton.isChecked=true
        }
        else if(defaultType==Type_Wait_For_Pay){
            mViewPager.currentItem=1
        }
        else if(defaultType==Type_Wait_For_Send_Out){
            mViewPager.currentItem=2
        }
        else if(defaultType==Type_Wait_For_Receive){
            mViewPager.currentItem=3
        }
        else if(defaultType==Type_Wait_For_Evaluate_Online){
            fragments[4].setType(Type_Wait_For_Evaluate_Online)
            // Same path as for All: the listener labels the tab from the type and moves to page 4.
            mTabWaitForEvaluateRadioButton.isChecked=true
        }
        else if(defaultType==Type_Wait_For_Evaluate_Offline){
            fragments[4].setType(Type_Wait_For_Evaluate_Offline)
            mTabWaitForEvaluateRadioButton.isChecked=true
            // The listener has already labelled it 线下 from the offline type set above; this sets
            // the same text again.
            mTabWaitForEvaluateRadioButton.text="线下"
        }
    }

    /**
     * Maps a checked tab id to its pager position; ids not listed, such as the 0 passed by
     * check(0), change nothing.
     */
    private val onTabCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            when (checkedId) {
                R.id.mTabAllRadioButton -> {
                    mViewPager.currentItem=0
                }
                R.id.mTabWaitForPayRadioButton -> {
                    mViewPager.currentItem=1
                }
                R.id.mTabWaitForSendOutRadioButton -> {
                    mViewPager.currentItem=2
                }
                R.id.mTabWaitForReceiveRadioButton -> {
                    mViewPager.currentItem=3
                }
                R.id.mTabWaitForEvaluateRadioButton -> {
                    mViewPager.currentItem=4
                }
            }
        }
    }

    /**
     * Order-type codes shared by the fragments, the tab handlers and the launching intent.
     */
    companion object {
        val Type_All_Offline = 1
        val Type_All_Online = 2
        val Type_Wait_For_Pay = 3
        val Type_Wait_For_Send_Out = 4
        val Type_Wait_For_Receive = 5
        val Type_Wait_For_Evaluate_Online = 6
        val Type_Wait_For_Evaluate_Offline = 7
        val Type_On_After_Sales = 8
        /**
         * Launches the screen from a fragment, carrying the code that onCreate reads back to
         * choose the starting page and variant; defaults to all-offline orders.
         */
        fun startActivity(fragment: Fragment,defaultType: Int=Type_All_Offline) {
            val intent = Intent(fragment.context.applicationContext, OrderActivity::class.java)
            intent.putExtra("defaultType", defaultType)
            fragment.startActivity(intent)
        }
    }
}
