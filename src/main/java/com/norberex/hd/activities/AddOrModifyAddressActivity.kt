/*
 * Edits an existing delivery address or creates a new one. If the intent carries an "address"
 * parcelable, its fields fill the form and the delete button is wired; otherwise the delete button
 * is hidden. The region is kept in three strings that both the prefill and the picker's linkage
 * listener write, and onSaveClick sends them to UserPresenter. The city list is read from
 * city.json in assets on a background thread, and the picker is built on the UI thread after that.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import cn.addapp.pickers.entity.Province
import cn.addapp.pickers.picker.AddressPicker
import com.alibaba.fastjson.JSONObject
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Address
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.AddressView
import com.dalvanix.framework.common.ResourceUtils
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.currentActivity
import kotlinx.android.synthetic.main.activity_add_or_modify_address.*
import org.jetbrains.anko.doAsync

class AddOrModifyAddressActivity: BaseMvpActivity(), AddressView {

    /**
     * Null means a new address is being created. It is set once from the intent in onCreate and
     * read by both save and delete.
     */
    private var address: Address? = null

    lateinit var picker: AddressPicker

    /**
     * These start empty, so saving a new address before using the picker sends empty region
     * strings.
     */
    var selectedProvince = ""
    var selectedCity = ""
    var selectedArea = ""

    private val presenter = UserPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_or_modify_address)
        StatusBarUtil.setTransparent(this)

        address = intent.getParcelableExtra("address")

        // Returning true consumes every editor action, not only Done, but only Done triggers a
        // save.
        mAddressDetailEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSaveClick()
            }
            true
        }

        mSaveButton.setOnClickListener {
            onSaveClick()
        }

        mBelongAddressButton.setOnClickListener {
            // A tap before the city list has been parsed does nothing.
            if (::picker.isInitialized) picker.show()
        }

        // The local copy lets the compiler smart-cast the mutable property to non-null inside the
        // branch.
        val address = this.address
        if (address != null) {
            mReceiverEditText.setText(address.name)
            mContactWayEditText.setText(address.phone)
            selectedProvince = address.province
            selectedCity = address.city
            selectedArea = address.zone
            // When the province and city names are equal, the name is shown once: province "A",
            // city "A" and area "B" display "AB" rather than "AAB".
            if (selectedProvince == selectedCity) {
                mBelongAddressTextView.setText(selectedProvince)
                mBelongAddressTextView.append(selectedArea)
            } else {
                mBelongAddressTextView.setText(selectedProvince)
                mBelongAddressTextView.append(selectedCity)
                mBelongAddressTextView.append(selectedArea)
            }
            mAddressDetailEditText.setText(address.address)
            // The delete listener is attached only in this branch because onDeleteClick
            // dereferences address with !!.
            mDeleteAddressButton.setOnClickListener {
                onDeleteClick()
            }
        } else {
            mDeleteAddressButton.visibility = View.GONE
        }

        loadCities()
    }

    private fun loadCities() {
        doAsync {
            val citiesString = ResourceUtils.geFileFromAssets(applicationContext, "city.json")
            val provinces = JSONObject.parseArray(citiesString, Province::class.java)
            runOnUiThread {

                // 传入上下文Activity
                val activity = currentActivity()
                // picker is assigned only here, after the assets file is parsed off the main
                // thread, so a tap on mBelongAddressButton before this runs shows nothing.
                picker = AddressPicker(activity, provinces as ArrayList<Province>)

                // Applies the same display rule as the prefill in onCreate to each new picker
                // selection, and overwrites the three fields that saving reads.
                picker.setOnLinkageListener { province, city, county ->
                    selectedProvince = province.areaName
                    selectedCity = city.areaName
                    selectedArea = county.areaName
                    if (selectedProvince == selectedCity) {
                        mBelongAddressTextView.setText(selectedProvince)
                        mBelongAddressTextView.append(selectedArea)
                    } else {
                        mBelongAddressTextView.setText(selectedProvince)
                        mBelongAddressTextView.append(selectedCity)
                        mBelongAddressTextView.append(selectedArea)
                    }
                }

                picker.setCanLoop(false)// 不允许循环滚动
                picker.setWheelModeEnable(true)// 启用滚轮模式
                picker.setColumnWeight(0.25f, 0.375f, 0.375f)// 设置权重

            }
        }
    }

    // deleteAddress hands its success to AddressView.refreshData: the deleted address's screen closes
    override fun refreshData() = finish()

    private fun onDeleteClick() {
        AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage(R.string.sure_to_delete_address)
                .setPositiveButton(R.string.sure) { dialog, which ->
                    presenter.deleteAddress(address!!.id)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun onSaveClick() {
        // isNew tells the presenter whether to create or modify, and the id argument carries a
        // value only when editing.
        val isNew = address == null
        val id = if (address == null) "" else address!!.id
        // Arguments follow the presenter's order: receiver name, the three region strings, the
        // detail text, an empty string, the contact phone and "0".
        presenter.addOrModifyAddress(isNew, id,
                mReceiverEditText.text.toString(), selectedProvince,
                selectedCity, selectedArea, mAddressDetailEditText.text.toString(), "", mContactWayEditText.text.toString(), "0")
    }
}
