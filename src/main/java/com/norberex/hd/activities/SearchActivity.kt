/*
 * Runs a search screen for one of two kinds of search, chosen by an int extra that sets the input
 * hint, picks which result screen opens and is passed to the presenter so history is kept per
 * kind. On create it wires the text box, its clear and search buttons and the history-clear
 * button, then asks the presenter for history, which comes back through setSearchHistory as
 * clickable tags in mRadioGroup. Submitting text, by button or by the keyboard search action,
 * saves it to history, opens the matching result screen and finishes this one. Tapping a tag does
 * the same without saving.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.mvp.presenter.SearchPresenter
import com.norberex.hd.mvp.view.SearchView
import com.dalvanix.framework.common.StatusBarUtil

import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.toast

class SearchActivity : BaseMvpActivity(), SearchView {
    companion object {
        val Type_Merchant_Search = 1
        val Type_Commodity_Search = 2
        private val Key_Type = "Type"

        /**
         * Puts the given kind in the extras; callers that omit the type get merchant search.
         */
        fun startActivity(ctx: Context, type : Int = Type_Merchant_Search) {
            val intent = Intent(ctx.applicationContext, SearchActivity::class.java)
            intent.putExtra(Key_Type, type)
            ctx.startActivity(intent)
        }
    }

    private var type = Type_Merchant_Search
    private lateinit var presenter: SearchPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitNavigationBar(mNavigationBar)
        // A missing extra falls back to merchant search. Any value other than 1 or 2 keeps the
        // layout's own hint, and its searches open the commodity result screen.
        type = intent.getIntExtra(Key_Type, Type_Merchant_Search)
        if(type == Type_Merchant_Search){
            mSearchEditText.setHint(R.string.hint_search_merchant)
        }else if(type == Type_Commodity_Search){
            mSearchEditText.setHint(R.string.hint_commodity_merchant)
        }

        mSearchEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // Keeps the clear button visible only while there is text; clearing through that
                // button also lands here and hides it again.
                if(mSearchEditText.text.isEmpty()){
                    mClearSearchTextButton.visibility = View.INVISIBLE
                }else{
                    mClearSearchTextButton.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        mSearchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    onSearchButtonClick()
                }
                // Returns true for every action id, so the editor treats all actions as handled,
                // not only search.
                return true
            }
        })

        mClearSearchTextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                mSearchEditText.setText("")
            }
        })

        mSearchButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                onSearchButtonClick()
            }
        })

        mClearHistorySearchButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                AlertDialog.Builder(this@SearchActivity)
                        .setTitle(R.string.reminder)
                        .setMessage("是否清除历史搜索记录?")
                        .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Clears history for the current kind only, then removes the tags
                                // and hides their container at once without reloading.
                                presenter.clearSearchHistory(type)
                                mRadioGroup.removeAllViews()
                                mSearchContainer.visibility = View.GONE
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show()

            }
        })

        // Must be assigned before loadSearchHistory below; the clear-history handler reads it only
        // later, when clicked.
        presenter = SearchPresenter(this)

        //加载历史搜索记录
        presenter.loadSearchHistory(type)
    }

    override fun setSearchHistory(data: List<String>) {
        // Empty history hides the whole container; otherwise one tag per entry is appended to
        // whatever the group already holds.
        if(data.isEmpty()){
            mSearchContainer.visibility = View.GONE
        }else{
            data.map {createSearchTagView(it)}
        }
    }

    private fun onSearchButtonClick() {
        val searchContent = mSearchEditText.text.toString()
        // Only an exactly empty string is refused, so text of spaces alone is saved and searched.
        if(searchContent == ""){
            toast("请输入搜索内容!");
        }else{
            // Saving comes before leaving, and finish removes this screen so going back skips it.
            presenter.saveSearchHistory(type, searchContent)
            if(type == Type_Merchant_Search){
                MerchantSearchResultActivity.startActivity(this, searchContent)
            }else{
                MallCommoditySearchResultActivity.startActivity(this, searchContent)
            }
            finish()
        }
    }

    private fun createSearchTagView(content : String){
        // Inflating with a root attaches the item to mRadioGroup and returns the group, so
        // findViewById searches every tag in it.
        val mSearchTagTextView = layoutInflater.inflate(R.layout.item_search_tag, mRadioGroup).findViewById(R.id.mSearchTagTextView) as TextView
        // Renumbering the found tag away from the layout id means the next lookup finds only the
        // newly added tag; the first tag gets 2 (one child plus one), the second gets 3.
        mSearchTagTextView.id = mRadioGroup.childCount + 1
        mSearchTagTextView.text = content
        mSearchTagTextView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(type == Type_Merchant_Search){
                    MerchantSearchResultActivity.startActivity(this@SearchActivity, (view as TextView).text.toString())
                }else{
                    MallCommoditySearchResultActivity.startActivity(this@SearchActivity, (view as TextView).text.toString())
                }
                finish()
            }
        })
    }

    override fun onDestroy() {
        // The presenter is released before the superclass tears down the activity.
        presenter.destroy()
        super.onDestroy()
    }
}
