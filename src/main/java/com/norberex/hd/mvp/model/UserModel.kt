package com.norberex.hd.mvp.model

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Address
import com.norberex.hd.bean.User
import com.lzy.okgo.cache.CacheMode
import com.dalvanix.framework.common.MD5Util
import com.dalvanix.okgogo.OKGoClient

import java.util.HashMap

/**
 * Each method builds a fresh UserService proxy through OKGoClient and hands the caller's callback
 * straight to execute. Results and errors reach the caller only through that callback.
 */
class UserModel {
    /**
     * 登录
     *
     * @param phone       电话
     * @param password    密码
     * @param deviceToken
     * @param callBack
     */
    fun login(phone: String, password: String, deviceToken: String, callBack: JsonCallBack<BasicResult<User>>) {
        val service = OKGoClient.create(UserService::class.java)
        // Every password sent by this model gets the same fixed suffix appended before the call,
        // so login, register, findPassword and modifyPassword must stay in step. If one of them
        // drops or changes the suffix, the string sent no longer matches what the others send.
        service.login(phone, password + "PW2017\$HD", deviceToken)
                .execute(callBack)
    }

    /**
     * 注册
     *
     * @param phone          电话
     * @param recommendPhone 推荐人电话
     */
    fun register(phone: String, password: String, verifyCode: String, recommendPhone: String
                 , callBack: JsonCallBack<BasicResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.register(phone, password + "PW2017\$HD", verifyCode, recommendPhone)
                .execute(callBack)
    }

    /**
     * 找回密码
     *
     * @param phone      电话号码
     * @param password   密码
     * @param verifyCode 验证吗
     */
    fun findPassword(phone: String, password: String, verifyCode: String
                     , callBack: JsonCallBack<BasicResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.modifyPasswordByFind(phone, password + "PW2017\$HD", verifyCode)
                .execute(callBack)
    }

    /**
     * 实名认证
     *
     * @param name          姓名
     * @param idCardNumber  证件号码
     */
    fun authRealName(name: String, idCardNumber: String,  callBack: JsonCallBack<BasicResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.idAndNameVerify(name, idCardNumber)
                .execute(callBack)
    }

    /**
     * 实名认证
     *
     * @param name             姓名
     * @param idCardNumber     证件号码
     * @param periodOfvalidity 过期时间
     * @param photoFront       证件正面照
     * @param photoReverseSize 证件反面照
     * @param callBack
     */
    fun authRealName(name: String, idCardNumber: String, periodOfvalidity: String, photoFront: String, photoReverseSize: String, callBack: JsonCallBack<BasicResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        // Both photos travel as one comma-joined value, for example "a.jpg,b.jpg". A comma inside
        // either argument would shift the split.
        service.idAndNameVerifyManual(name, idCardNumber, periodOfvalidity, "$photoFront,$photoReverseSize")
                .execute(callBack)
    }

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码
     * @param newPasswor  新密码
     * @param callBack
     */
    fun modifyPassword(oldPassword: String, newPasswor: String, callBack: JsonCallBack<BasicResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        // Both the old and the new password get the suffix. This lets the old one match the value
        // that was sent at register or findPassword time.
        service.modifyPassword(oldPassword + "PW2017\$HD", newPasswor + "PW2017\$HD")
                .execute(callBack)
    }

    /**
     * 获取地址信息
     *
     * @param callBack
     */
    fun getUserAddress(callBack: JsonCallBack<BasicListResult<Address>>) {
        val service = OKGoClient.create(UserService::class.java)
        // The request's own URL, hashed with MD5, becomes the cache key, so the key changes
        // whenever the URL changes. Under FIRST_CACHE_THEN_REQUEST the callback can fire twice:
        // once from the cache and once from the network.
        val request = service.address
        request
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(MD5Util.encrypt(request.url))
                .execute(callBack)
    }

    /**
     * 删除地址信息
     *
     * @param id       删除地址id
     * @param callBack
     */
    fun deleteAddress(id: String, callBack: JsonCallBack<BasicListResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.deleteAddress(id)
                .execute(callBack)
    }

    /**
     * 设置默认地址
     *
     * @param id       id
     * @param callBack
     */
    fun modifyDefaulAddress(id: String, callBack: JsonCallBack<BasicListResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.updateDefaultAddress(id)
                .execute(callBack)
    }

    /**
     * 新增或修改地址
     *
     * @param idAdd       影藏关键字段，标识是新增还是修改
     * @param id          地址id
     * @param name        姓名
     * @param province    省份
     * @param city        城市
     * @param zone        区县
     * @param address     详细地址
     * @param zipCode     邮政编码
     * @param phone       联系电话
     * @param defaultFlag 设置默认地址
     * @param callBack
     */
    fun addOrModifyAddress(idAdd: Boolean, id: String?, name: String, province: String, city: String
                           , zone: String, address: String, zipCode: String, phone: String
                           , defaultFlag: String, callBack: JsonCallBack<BasicListResult<Address>>) {
        val service = OKGoClient.create(UserService::class.java)
        // When idAdd is true, id is ignored and a new address is created. Otherwise id is passed
        // to updateAddress, where it may be null.
        if (idAdd)
            service.addAddress(name, province, city, zone, address
                    , zipCode, phone, defaultFlag).execute(callBack)
        else
            service.updateAddress(id, name, province, city, zone, address
                    , zipCode, phone, defaultFlag).execute(callBack)
    }

    /**
     * 修改用户信息
     *
     * @param path     修改头像使用参数(文件路径字符串)
     * @param callBack
     */
    fun modifyUserHeaderImage(path: String, callBack: JsonCallBack<BasicResult<HashMap<String, String>>>) {
        val service = OKGoClient.create(UserService::class.java)
        // Only the first field is given. The other two are sent as null so that only that field
        // changes. modifyUserSex fills only the third slot.
        service.modifyUserInfo(path, null, null)
                .execute(callBack)
    }

    /**
     * 修改用户信息
     *
     * @param sex      修改性别使用参数(性别)
     * @param callBack
     */
    fun modifyUserSex(sex: String, callBack: JsonCallBack<BasicResult<HashMap<String, String>>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.modifyUserInfo(null, null, sex)
                .execute(callBack)
    }
}
