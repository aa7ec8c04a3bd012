package com.norberex.hd.activities

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.framework.common.ResourceUtils
import com.dalvanix.framework.common.StatusBarUtil
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.adapter.CitiesAdapter
import com.norberex.hd.bean.City
import com.norberex.hd.bean.Location
import kotlinx.android.synthetic.main.activity_city_choice.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

/**
 * City choice: the cities of assets/cities.json (sorted by pinyin) under sticky letter headers, with
 * a letter index on the right. The chosen city is stored as Location's selected city and the screen
 * closes with RESULT_OK; MainFragment then reads Location.get().city.
 */
class CityChoiceActivity : BaseMvpActivity() {

    private val adapter = CitiesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_choice)
        StatusBarUtil.setTransparent(this)
        mListView.setAdapter(adapter)
        mListView.setOnItemClickListener { _, _, position, _ -> onCityClick(adapter.getItem(position)) }
        loadCities()
    }

    private fun loadCities() {
        loading()
        doAsync {
            val cities = JSON.parseArray(ResourceUtils.geFileFromAssets(applicationContext, "cities.json"), City::class.java)
            runOnUiThread {
                completeLoading()
                adapter.addAll(cities)
                adapter.setSelectedIndex(cities.indexOfFirst { it.city_name == Location.get().city })
                adapter.stickyLetterList.forEachIndexed { index, letter ->
                    val mLetterTextView = TextView(this@CityChoiceActivity)
                    mLetterTextView.text = letter
                    mLetterTextView.gravity = Gravity.CENTER
                    mLetterTextView.setPadding(dip(8), dip(2), dip(8), dip(2))
                    mLetterTextView.setTextColor(resources.getColor(R.color.general_blue))
                    mLetterTextView.setOnClickListener { mListView.setSelection(adapter.getStickyPosition(index)) }
                    mLetterContainer.addView(mLetterTextView)
                }
            }
        }
    }

    private fun onCityClick(city: City) {
        Location.get().setSelectedCity(city.city_name).save()
        setResult(Activity.RESULT_OK)
        finish()
    }
}
