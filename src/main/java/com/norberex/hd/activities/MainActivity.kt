/*
 * Runs a four-tab home screen in which the bottom navigation bar picks which of four fragments is
 * current, and the cart and personal tabs send a signed-out visitor to LoginActivity. onCreate
 * builds the tabs and adds the mall and main fragments up front; the cart and personal fragments
 * are added on their first signed-in visit. It also starts a one-shot AMap location request and an
 * update check. EventBus handlers, registered in onCreate and unregistered in onDestroy, react to
 * user-info refreshes, token expiry, QR scans and push messages. currentFragment is the shared
 * state that tab clicks compare against before switching.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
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
import com.norberex.hd.activities.fragment.MallFragment
import com.norberex.hd.activities.fragment.MineFragment
import com.norberex.hd.activities.fragment.ShoppingCarFragment
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Location
import com.norberex.hd.bean.User
import com.norberex.hd.common.EventKeys
import com.norberex.hd.utils.QRCodeHandler
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.addSupportFragment
import com.dalvanix.framework.extension.getColorByRes
import com.dalvanix.framework.extension.getColorStatusListByRes
import com.dalvanix.framework.extension.switchSupportFragment
import com.dalvanix.framework.widget.BottomNavigationView
import com.dalvanix.okgogo.OKGoClient
import com.umeng.message.entity.UMessage
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class MainActivity : BaseMvpActivity() {


    /**
     * Holds the fragment last chosen by a tab click. It stays null after onCreate until the first
     * click, which is why every branch also accepts null. onCreate and onTokenTimeout switch to
     * mainFragment without updating it, so a later click on tab 0 calls switchSupportFragment
     * again.
     */
    private var currentFragment: Fragment? = null
    /**
     * Each fragment is built once per activity instance and reused on every tab switch. Tab
     * indices 0 to 3 map to main, mall, cart and personal, in the order the tab views are added in
     * onCreate.
     */
    private val mainFragment = MainFragment()
    private val mallFragment = MallFragment()
    private val shoppingCarFragment = ShoppingCarFragment()
    private val mineFragment = MineFragment()
    /**
     * Keeps repeated back presses from stacking dialogs while one is showing. Every way the dialog
     * closes (confirm, cancel button or being cancelled) resets it to false.
     */
    private var isExitDialogVisible = false

    /**
     * Assigned in initLocation, which onCreate calls. onDestroy reads it, so reaching onDestroy
     * before initLocation has run would throw UninitializedPropertyAccessException.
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

        // From here until onDestroy, the @Subscriber methods below receive events posted with
        // their tags.
        EventBus.getDefault().register(this)

        /*
            为底部导航依次添加各个标签项
         */
        mBottomNavigationView.addView(createTabView("首页", R.drawable.ic_tab_main))
        mBottomNavigationView.addView(createTabView("商城", R.drawable.ic_tab_mall))
        mBottomNavigationView.addView(createTabView("购物车", R.drawable.ic_tab_shopping_car))
        mBottomNavigationView.addView(createTabView("个人中心", R.drawable.ic_tab_mine))
        // Clicking the tab that is already current still returns true but skips the switch.
        mBottomNavigationView.setOnTabClickListener(object : BottomNavigationView.OnTabClickListener {
            override fun onTabClick(index: Int, oldIndex: Int): Boolean {    //index：被点击的标签编号，oldIndex：点击之前的标签编号
                when (index) {                                                //返回false表示不切换到被点击的标签
                    0 -> {
                        if (currentFragment == null
                            || currentFragment != mainFragment
                            ) {
                            switchSupportFragment(this@MainActivity, mainFragment)
                            currentFragment = mainFragment
                            return true
                        } else {
                            return true
                        }
                    }
                    1 -> {
                        if (currentFragment == null
                            || currentFragment != mallFragment
                            ) {
                            switchSupportFragment(this@MainActivity, mallFragment)
                            currentFragment = mallFragment
                            return true
                        } else {
                            return true
                        }
                    }
                    2 -> {
                        // Tabs 2 and 3 need a signed-in user. With none, the login screen opens
                        // and the bar is reset to oldIndex. For example, clicking tab 2 while on
                        // tab 1 leaves tab 1 selected and returns false.
                        if (User.get() === null) {
                            startActivity(Intent(applicationContext, LoginActivity::class.java))
                            mBottomNavigationView.setCurrentTab(oldIndex)
                            return false
                        } else {
                            // The cart fragment is added only on its first signed-in visit, and
                            // the isAdded check keeps the same instance from being added twice.
                            if (!shoppingCarFragment.isAdded) {
                                addSupportFragment(this@MainActivity, R.id.mFragmentContainer, shoppingCarFragment, "ShoppingCar")
                            }
                            if (currentFragment == null
                                || currentFragment != shoppingCarFragment
                                ) {
                                switchSupportFragment(this@MainActivity, shoppingCarFragment)
                                currentFragment = shoppingCarFragment
                                return true
                            } else {
                                return true
                            }
                        }
                    }
                    3 -> {
                        if (User.get() === null) {
                            startActivity(Intent(applicationContext, LoginActivity::class.java))
                            mBottomNavigationView.setCurrentTab(oldIndex)
                            return false
                        } else {
                            if (!mineFragment.isAdded) {
                                addSupportFragment(this@MainActivity, R.id.mFragmentContainer, mineFragment, "PersonalCenter")
                            }
                            if (currentFragment == null
                                || currentFragment != mineFragment
                                ) {
                                switchSupportFragment(this@MainActivity, mineFragment)
                                currentFragment = mineFragment
                            }
                            // Unlike the other tabs, every click on the personal tab refreshes
                            // user info from the server, even when that tab is already current.
                            loadUserInfo()
                            return true
                        }

                    }

                }

                // Indices outside 0..3 fall through here and accept the click.
                return true
            }
        })

        // Only mall and main are added at startup. mainFragment is then passed to
        // switchSupportFragment, so it is the first page shown, while currentFragment stays null.
        addSupportFragment(this, R.id.mFragmentContainer, mallFragment, "Mall")           //在activity中加入fragment，这个activity由多个fragment组成
        addSupportFragment(this, R.id.mFragmentContainer, mainFragment, "Main")
        switchSupportFragment(this, mainFragment)
        // initLocation must run first because it assigns mLocationClient, which startLocation
        // uses.
        initLocation()
        mLocationClient.startLocation()

        checkUpdate()
    }

    override fun onResume() {
        super.onResume()
        // On returning (for example from LoginActivity), a signed-out user left on tab 3 is moved
        // to tab 0. In every other case setCurrentTab is called again with the tab that is already
        // current.
        if (User.get() == null) {
            if (mBottomNavigationView.getCurrentTab() == 3)
                mBottomNavigationView.setCurrentTab(0)
            else
                mBottomNavigationView.setCurrentTab(mBottomNavigationView.getCurrentTab())
        } else {
            mBottomNavigationView.setCurrentTab(mBottomNavigationView.getCurrentTab())
        }
        // loadUserInfo itself skips the request when nobody is signed in.
        loadUserInfo()
    }

    /**
     * 创建FooterView
     */
    private fun createTabView(text: String, icon: Int): View {
        // Because the view is inflated with a null parent, layout params from the item's root are
        // not applied here.
        val navigationView = layoutInflater.inflate(R.layout.navigation_item, null)       //使用layoutInflater 把xml布局文件转换为视图对象
        val mTabIconImageView = navigationView.findViewById<ImageView>(R.id.mTabIconImageView)
        mTabIconImageView.setImageResource(icon)
        val mTabDescTextView = navigationView.findViewById<TextView>(R.id.mTabDescTextView)
        mTabDescTextView.text = text
        // Using a color state list instead of a single color lets the label color change with the
        // view's state.
        mTabDescTextView.setTextColor(getColorStatusListByRes(this, R.color.navigator_tab))
        return navigationView                          //创建了一个tabview 并设置此view的图标，文字，字体颜色
    }

    override fun onBackPressed() {                     //退出前弹出确认对话框
        if (!isExitDialogVisible) {
            AlertDialog.Builder(this)                  //确认窗，用于触发退出行为
                .setTitle(R.string.reminder)
                .setMessage("您确定要退出悦品吗？")
                .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Calling the superclass method skips this override, so confirming
                        // performs the default back action instead of showing the dialog again.
                        super@MainActivity.onBackPressed()
                        isExitDialogVisible = false

                    }
                })
                .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        isExitDialogVisible = false
                    }
                })
                .setOnCancelListener { isExitDialogVisible = false }
                .show()
            // show() returns at once, so the flag is set after the dialog appears and cleared
            // later by whichever listener closes it.
            isExitDialogVisible = true
        }
    }

    private fun checkUpdate() {
        val helper = UpdateHelper.getInstance()
        // The update helper is initialised with the application context and a color taken from
        // resources.
        helper.init(applicationContext, getColorByRes(this, R.color.general_red_text_and_border))
        helper.setDebugMode(true)
        helper.autoUpdate(packageName, false, 1000)
    }


    private fun initLocation() {
        // The client is configured for battery-saving mode, a 60000 ms interval, and address
        // lookup so that district and city are filled in.
        mLocationClient = AMapLocationClient(this)
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        mLocationOption.interval = 60000
        mLocationOption.isNeedAddress = true
        mLocationOption.isMockEnable = true
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                // Only a non-null result with errorCode 0 is used. Any other result is ignored,
                // and the client keeps trying at the 60000 ms interval.
                if (amapLocation != null && amapLocation.errorCode == 0) {
                    JLog.d(amapLocation.toStr())
                    amapLocation.locationType
                    amapLocation.latitude
                    amapLocation.longitude
                    amapLocation.accuracy
                    // Stopping after the first good fix makes the request one-shot for each
                    // activity creation. The result is saved through Location, then mainFragment
                    // is told to refresh its city.
                    mLocationClient.stopLocation()
                    val loc = Location.get()
                    loc.setLocationArea(amapLocation.district)
                    loc.setLocationCity(amapLocation.city)
                    loc.setLocationLatitude(amapLocation.latitude)
                    loc.setLocationLongitude(amapLocation.longitude)
                    loc.save()
                    mainFragment.updateCity()
                }
            }

        })
    }

    @Subscriber(tag = EventKeys.UpdateUserInfo)
    private fun loadUserInfo(data: String = "") {
        if (User.get() != null) {
            val api = OKGoClient.create(UserService::class.java)
            api.getUserInfo().execute(object : JsonCallBack<BasicResult<User>>() {
                override fun onSuccess(result: BasicResult<User>) {
                    val user = result.data
                    // User.get() is checked again here because the request is asynchronous and the
                    // user may have been deleted, for example by onTokenTimeout, before the
                    // response arrives; then nothing is saved.
                    if (User.get() == null) return
                    user.token = User.get().token
                    user.save()
                    mineFragment.onUserDataUpdate()
                }
            })
        }
    }

    @Subscriber(tag = EventKeys.Token_Time_Out)
    fun onTokenTimeout(tag: String) {
        // Returns early when there is no user or the token is null or empty. If two requests time
        // out, the first deletes the user and the second returns here, so the dialog appears only
        // once.
        if (User.get()?.token.isNullOrEmpty()) return
        User.deleteUser()
        getManagedApplication().finishToActivityFromEnd(this, false)
        AlertDialog.Builder(this)
            .setTitle(R.string.reminder)
            .setMessage("您的登陆已失效!是否重新登陆?")
            .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    startActivity(intent)
                }
            })
            .setNegativeButton(R.string.cancel, null).show()
        // After a timeout the main page is shown and the bar reset to tab 0, since the cart and
        // personal tabs need a login. currentFragment is not updated here.
        switchSupportFragment(this, mainFragment)
        if (mBottomNavigationView.getCurrentTab() != 0) {
            mBottomNavigationView.setCurrentTab(0)
        }

    }

    @Subscriber(tag = EventKeys.ScanQRCode)
    fun onGetQRCode(content: String) {
        // The scanned content is handed to QRCodeHandler together with this activity.
        QRCodeHandler.handleQRCode(this, content)
    }

    @Subscriber(tag = EventKeys.UMNewPush)
    fun onReceivePush(message: UMessage) {
        // Every new push triggers a user-info refresh, which still needs a signed-in user.
        loadUserInfo()
    }

    @Subscriber(tag = EventKeys.UMNewPushClick)
    fun onPushNotificationClick(message: UMessage) {
        // page may be null, and a null page matches none of the names. A signed-out user then gets
        // the toast, while a signed-in user reaches the final else and opens MessageActivity.
        val page = message.extra["page"]
        // "infomation" opens MessageActivity whether or not anyone is signed in. A signed-out user
        // gets a toast for any other page. The five listed pages do nothing, and any remaining
        // page opens MessageActivity.
        if (User.get() == null && !"infomation".equals(page, true)) {
            toast("您目前还没有登录!")
        } else if ("infomation".equals(page, true)) {
            val infoIntent = Intent(applicationContext, MessageActivity::class.java)
            startActivity(infoIntent)
        } else if ("feedback".equals(page, true)
            || "withdraw".equals(page, true)
            || "order".equals(page, true)
            || "waitPay".equals(page, true)
            || "waitReceive".equals(page, true)
        ) {

        } else {
            val infoIntent = Intent(applicationContext, MessageActivity::class.java)
            startActivity(infoIntent)
        }

    }
}
