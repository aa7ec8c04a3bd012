/*
 * Shows the user's saved addresses in a pull-to-refresh list and lets them add, edit, delete or
 * pick a default address, with all changes going through UserPresenter. The activity passes itself
 * to the presenter as its view. The ListView overrides at the bottom replace the shared data list
 * and switch the condition layout between empty, normal and error states. The first load happens
 * in onResume, so returning from the add/edit screen always reloads. When started with
 * selectAddress, tapping a row posts that address on EventBus and closes the screen.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Address
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.AddressView
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.dip2px
import kotlinx.android.synthetic.main.activity_address_mgr.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus

class AddressMgrActivity : BaseMvpActivity(), ListView<Address>, AddressView {
    /**
     * Read once from the intent extra; when true, rows become tappable for picking an address and
     * show an arrow.
     */
    private var selectAddress = false
    private val adapter = SlimAdapter.create(SlimAdapterEx::class.java)
    /**
     * Backing list for the adapter; setData clears and refills it in place rather than assigning a
     * new list.
     */
    private val data = ArrayList<Address>()
    val presenter = UserPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_mgr)
        StatusBarUtil.setTransparent(this)
        selectAddress = intent.getBooleanExtra("selectAddress", false)

        adapter.enableDiff()
                .register<Address>(R.layout.item_address) { data, injector ->
                    updateItem(data, injector as DefaultViewInjector)
                }.attachTo(mRecyclerView)
                .updateData(data)
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mRefreshView.setOnRefreshListener {
            presenter.loadAddress()
        }

        mAddButton.setOnClickListener {
            // Caps the list at five addresses, counted from the last loaded data: with 5 entries a
            // toast is shown, with 4 the add screen opens.
            if (data.size >= 5) {
                toast("您已不能添加更多地址了(最多只能添加5个地址)!")
            } else {
                val intent = Intent(applicationContext, AddOrModifyAddressActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Reloading here covers both the first display and the return from the add/edit screen.
     */
    override fun onResume() {
        super.onResume()
        loading()
        presenter.loadAddress()
    }

    private fun updateItem(item: Address, injector: DefaultViewInjector) {
        injector
                .text(R.id.mContactTextView, "联系人:${item.name}")
                .text(R.id.mPhoneTextView, item.phone)
                .text(R.id.mAddressTextView, item.getAddressDetail())
                .checked(R.id.mIsDefaultCheckBox, item.defaultFlag == 1)

        // Bound rows are reused, so both branches reset checked state, clickability and listeners.
        // The default row is locked as checked. Any other row asks for confirmation before calling
        // modifyDefaultAddress.
        val isDefaultCheckBox: CheckBox = injector.findViewById(R.id.mIsDefaultCheckBox)

        if (item.defaultFlag == 1) {
            isDefaultCheckBox.isChecked = true
            isDefaultCheckBox.isClickable = false
            isDefaultCheckBox.isFocusable = false
            isDefaultCheckBox.setText(R.string.default_address)
            isDefaultCheckBox.setOnCheckedChangeListener(null)
        } else {
            isDefaultCheckBox.isChecked = false
            isDefaultCheckBox.isClickable = true
            isDefaultCheckBox.isFocusable = true
            isDefaultCheckBox.setText(R.string.default_address)
            isDefaultCheckBox.setOnClickListener {
                // Undoes the check the tap just made, so the box only appears checked after the
                // server change and a reload.
                isDefaultCheckBox.isChecked = false
                AlertDialog.Builder(this@AddressMgrActivity)
                        .setTitle(R.string.reminder)
                        .setMessage(R.string.sure_to_set_to_default_address)
                        .setPositiveButton(R.string.sure) { _, _ ->
                            presenter.modifyDefaultAddress(item.id)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            }
        }

        // The edit screen receives the whole Address under the "address" extra, while the add
        // button starts the same screen without it.
        injector.clicked(R.id.mEditButton) {
            val intent = Intent(applicationContext, AddOrModifyAddressActivity::class.java)
            intent.putExtra("address", item)
            startActivity(intent)
        }

        injector.clicked(R.id.mDeleteButton) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.sure_to_delete_address)
                    .setPositiveButton(R.string.sure) { _, _ ->
                        presenter.deleteAddress(item.id)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }

        // Picking mode posts the item under the EventKeys.SelectAddress tag and finishes.
        // Otherwise the arrow is hidden and the phone text is pinned to the row's end with a 12dp
        // margin to fill its space.
        if (selectAddress) {
            injector.clicked(R.id.mRootView) {
                EventBus.getDefault().post(item, EventKeys.SelectAddress)
                finish()
            }
            injector.visibility(R.id.mEnterArrowImageView, View.VISIBLE)
        } else {
            injector.visibility(R.id.mEnterArrowImageView, View.GONE)
            val phoneTextView: View = injector.findViewById(R.id.mPhoneTextView)
            val params = phoneTextView.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.marginEnd = dip2px(12f)
            phoneTextView.layoutParams = params
        }

    }


    override fun checkEmptyState() {
        if (data.isEmpty()) {
            mConditionLayout.condition = ConditionLayout.Condition.Empty
        } else {
            mConditionLayout.condition = ConditionLayout.Condition.Init
        }
    }

    /**
     * With no rows loaded the layout goes back to Init; only when rows exist is the error
     * condition taken from the throwable.
     */
    override fun updateByThrowable(e: Throwable) {
        if (data.isEmpty()) {
            mConditionLayout.condition = ConditionLayout.Condition.Init
        } else {
            mConditionLayout.setConditionByThrowable(e)
        }
    }

    /**
     * The refresh and hasMore flags are not used; every call replaces the whole list.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Address>) {
        this.data.clear()
        this.data.addAll(data)
        adapter.notifyDataSetChanged()
    }

    override fun refreshComplete() {
        completeLoading()
        mRefreshView.finishRefresh()
    }

    /**
     * Shows the loading state before reloading, unlike the pull-to-refresh listener, which only
     * calls loadAddress.
     */
    override fun refreshData() {
        loading()
        presenter.loadAddress()
    }
}
