/*
 * Hosts a two-tab bottom navigation that swaps a home fragment and a personal-center fragment in
 * one container, and sends users with no stored login to the login screen when they pick the
 * second tab. onCreate adds and shows the home fragment, starts a location request whose first
 * successful fix is saved to Location and passed to the home fragment, and runs an update check.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy. Its subscriber
 * methods react to user-info refresh requests, token expiry, scanned QR codes and push messages.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.jiongbull.jlog.JLog
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.MainFragment
import com.norberex.hd.activities.fragment.MineFragment
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Location
import com.norberex.hd.bean.User
import com.norberex.hd.common.EventKeys
import com.norberex.hd.utils.QRCodeHandler
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.getColorByRes
import com.dalvanix.framework.extension.getColorStatusListByRes
import com.dalvanix.framework.extension.addSupportFragment
import com.dalvanix.framework.extension.switchSupportFragment
import com.dalvanix.framework.widget.BottomNavigationView
import com.dalvanix.okgogo.OKGoClient
import com.umeng.message.entity.UMessage
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class MainActivity2 : BaseMvpActivity() {

    private val mainFragment = MainFragment()

    private val mineFragment = MineFragment()

    /**
     * Stays null after onCreate, because the initial switch to mainFragment does not set it; a
     * first click on tab 0 therefore switches again.
     */
    private var currentFragment: Fragment? = null

    /**
     * Assigned only in initLocation, which onCreate calls, so onDestroy's use depends on onCreate
     * having reached that call.
     */
    private lateinit var mLocationClient: AMapLocationClient

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The location client stops and lets go of its listener, which holds this activity.
        mLocationClient.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
        setContentView(R.layout.activity_main)
        // Registration enables the @Subscriber methods below; onDestroy undoes it.
        EventBus.getDefault().register(this)
        mBottomNavigationView.addView(createTabView("首页", R.drawable.ic_tab_main))
        mBottomNavigationView.addView(createTabView("个人中心", R.drawable.ic_tab_mine))
        //添加Tab选择事件，触发时切换Fragment
        mBottomNavigationView.setOnTabClickListener(object : BottomNavigationView.OnTabClickListener {
            // Returns false only on the logged-out path, after the tab is reset to oldIndex. For
            // example, a logged-out user on tab 0 who clicks tab 1 gets LoginActivity, and the tab
            // goes back to 0.
            override fun onTabClick(index: Int, oldIndex: Int): Boolean {
                when (index) {
                    0 -> {
                        if (currentFragment == null || currentFragment != mainFragment) {
                            switchSupportFragment(this@MainActivity2, mainFragment)
                            currentFragment = mainFragment
                        }
                    }
                    1 -> {
                        if (User.get() == null) {
                            startActivity(Intent(applicationContext, LoginActivity::class.java))
                            mBottomNavigationView.setCurrentTab(oldIndex)
                            return false
                        } else {
                            // mineFragment is added to the container lazily, with tag
                            // "PersonalCenter", on the first logged-in visit only.
                            if (!mineFragment.isAdded) {
                                addSupportFragment(this@MainActivity2, R.id.mFragmentContainer, mineFragment, "PersonalCenter")
                            }
                            if (currentFragment == null || currentFragment != mineFragment) {
                                switchSupportFragment(this@MainActivity2, mineFragment)
                                currentFragment = mineFragment
                                // User data is refreshed only when the tab actually switches to
                                // this fragment, not on repeated clicks.
                                loadUserInfo()
                            }
                        }
                    }
                }
                return true

            }
        })
        // mainFragment is added here, before any click, so tab 0 only needs to switch to it.
        addSupportFragment(this, R.id.mFragmentContainer, mainFragment, "Main")
        switchSupportFragment(this,mainFragment)
        initLocation()
        // The client must be built by initLocation first, since startLocation uses the lateinit
        // field.
        mLocationClient.startLocation()
        checkUpdate()
    }

    /**
     * A logged-out user is forced back to tab 0, for example after leaving the login screen
     * without logging in. Otherwise the current tab is set again. loadUserInfo returns at once
     * when no user is stored.
     */
    override fun onResume() {
        super.onResume()
        if (User.get() == null) {
            mBottomNavigationView.setCurrentTab(0)
        } else {
            mBottomNavigationView.setCurrentTab(mBottomNavigationView.getCurrentTab())
        }
        loadUserInfo()
    }

    //创建底部导航的Tab视图，包含图标和描述文字
    private fun createTabView(text: String, icon: Int): View {
        val view = layoutInflater.inflate(R.layout.navigation_item, null)
        val mTabIconImageView = view.findViewById(R.id.mTabIconImageView) as ImageView
        mTabIconImageView.setImageResource(icon)
        val mTabDescTextView = view.findViewById(R.id.mTabDescTextView) as TextView
        mTabDescTextView.setText(text)
        // A color state list lets the label color follow the tab's view state rather than one
        // fixed color.
        mTabDescTextView.setTextColor(getColorStatusListByRes(this, R.color.navigator_tab))
        return view
    }

    /**
     * Back asks for confirmation first; only the positive button runs the default back handling,
     * and cancel just closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("您确定要退出慧典吗？")
                .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        super@MainActivity2.onBackPressed()
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun checkUpdate() {
        UpdateHelper.getInstance().init(applicationContext, getColorByRes(this, R.color.general_red_text_and_border))
        UpdateHelper.getInstance().setDebugMode(false);
        UpdateHelper.getInstance().autoUpdate(packageName, false, 1)
    }

    private fun initLocation() {
        mLocationClient = AMapLocationClient(this)
        val mLocationOption = AMapLocationClientOption()
        // Battery-saving mode with a 60000 ms (60 s) interval; the address is requested because
        // the listener reads district and city.
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        mLocationOption.interval = 60000
        mLocationOption.isNeedAddress = true
        mLocationOption.isMockEnable = true
        mLocationClient.setLocationOption(mLocationOption)
        //设置定位回调监听
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                // Error code 0 means success. Any other result is ignored and the client is not
                // stopped, so further fixes can still arrive.
                if (amapLocation != null && amapLocation.errorCode == 0) {
                    JLog.d(amapLocation.toStr())
                    //定位成功回调信息，设置相关消息
                    amapLocation.locationType//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    amapLocation.latitude//获取纬度
                    amapLocation.longitude//获取经度
                    amapLocation.accuracy//获取精度信息
                    // Stopping after the first success means the location is saved once per
                    // onCreate.
                    mLocationClient.stopLocation()
                    Location.get()
                            .setLocationArea(amapLocation.district)
                            .setLocationCity(amapLocation.city)
                            .setLocationLatitude(amapLocation.latitude)
                            .setLocationLongitude(amapLocation.longitude)
                            .save()
                    // Called after save, so the fragment is told only once the new values are
                    // stored.
                    mainFragment.updateCity()
                }

            }

        })
    }

    /**
     * The default value lets local calls pass nothing, while the event bus passes its String
     * payload, which is not used.
     */
    @Subscriber(tag = EventKeys.UpdateUserInfo)
    private fun loadUserInfo(data: String = "") {
        if (User.get() == null) return
        // The request runs with a callback, and only success is handled; on failure nothing is
        // saved or refreshed.
        OKGoClient.create(UserService::class.java).userInfo.execute(object : JsonCallBack<BasicResult<User>>() {
            override fun onSuccess(result: BasicResult<User>) {
                val user: User = result.data
                // The server result carries no token, so the stored token is copied over before
                // saving; otherwise saving would drop the login. A user logged out meanwhile is
                // not saved back.
                if (User.get() == null) return
                user.token = User.get().token
                user.save()
                // The fragment is told after the user is saved, so it sees the refreshed data.
                mineFragment.onUserDataUpdate()
            }
        })

    }

    /**
     * The event is handled only while a user with a non-empty token is stored. The stored user is
     * deleted before the dialog asks whether to log in again.
     */
    @Subscriber(tag = EventKeys.Token_Time_Out)
    fun onTokenTimeout(tag: String) {
        if (User.get() == null || TextUtils.isEmpty(User.get().token)) return
        User.deleteUser()
        getManagedApplication().finishToActivityFromEnd(this, false)
        //提示是否重新登录
        AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("您的登录已失效!是否重新登录?")
                .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val intent = Intent(applicationContext, LoginActivity::class.java)
                        startActivity(intent)
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
        //恢复默认页
        switchSupportFragment(this, mainFragment)
        // The home fragment is shown directly above, and the tab indicator is then moved to 0 if
        // it was elsewhere.
        if (mBottomNavigationView.getCurrentTab() != 0) {
            mBottomNavigationView.setCurrentTab(0)
        }
    }

    @Subscriber(tag = EventKeys.ScanQRCode)
    fun onGetQRCode(content: String) {
        // Scanned content is handed to QRCodeHandler together with this activity.
        QRCodeHandler.handleQRCode(this, content)
    }

    @Subscriber(tag = EventKeys.UMNewPush)
    fun onReceivePush(message: UMessage) {
        // Any new push refreshes the stored user; the message itself is not read.
        loadUserInfo()
    }

    @Subscriber(tag = EventKeys.UMNewPushClick)
    fun onPushNotificationClick(message: UMessage) {
        // Matching ignores case. A missing page matches none of the names, so it ends in the last
        // branch and opens MessageActivity. For example, "Feedback" opens WalletRecordActivity
        // with index 1, "withdraw" opens it without the extra, and "order", "waitPay" and
        // "waitReceive" open nothing.
        val page = message.extra.get("page")
        // A logged-out user only sees a toast, whatever the page.
        if (User.get() == null) {
            toast("您目前还没有登录!")
        } else if ("infomation".equals(page, true)) {
            val intent = Intent(applicationContext, MessageActivity::class.java)
            startActivity(intent)
        } else if ("feedback".equals(page, true)) {
            val intent = Intent(applicationContext, WalletRecordActivity::class.java)
            intent.putExtra("index", 1)
            startActivity(intent)
        } else if ("withdraw".equals(page, true)) {
            val intent = Intent(applicationContext, WalletRecordActivity::class.java)
            startActivity(intent)
        } else if (!"order".equals(page, true) && !"waitPay".equals(page, true) && !"waitReceive".equals(page, true)) {
            val intent = Intent(applicationContext, MessageActivity::class.java)
            startActivity(intent)
        }
    }

}
