/*
 * Validates user-account form input and sends it through UserModel, turning each asynchronous
 * JsonCallBack result into feedback on the UserView. Each request method follows the same order:
 * it checks fields one by one and stops at the first failure with a toast, then calls
 * view.loading(), makes the model call, and leaves completeLoading to the callback's onFinish. On
 * success most flows close the hosting screen by casting view.context to Activity. The list and
 * profile flows instead cast the view to ListView, AddressView or UserInfoView, so the view passed
 * in must implement the interface that method uses. The presenter keeps no state besides the view
 * and one UserModel.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import android.content.Context
import com.norberex.hd.R
import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.Address
import com.norberex.hd.bean.User
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.model.UserModel
import com.norberex.hd.mvp.view.AddressView
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.mvp.view.UserInfoView
import com.norberex.hd.mvp.view.UserView
import com.norberex.ly.utils.ImageUploader
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.StringUtils
import org.simple.eventbus.EventBus
import java.util.LinkedList

class UserPresenter(v: UserView) {

    private val view: UserView = v

    /**
     * One UserModel per presenter; every request goes through it and the presenter caches none of
     * its results.
     */
    private val model: UserModel = UserModel()

    /**
     * Checks run in order: empty phone, phone format, empty password, so only the first failing
     * field is reported. deviceToken goes to the model unchecked and may be empty.
     */
    fun login(phone: String, password: String, deviceToken: String) {
        if (phone == "") {
            view.toastOrSnack(R.string.toast_input_phone_number)
            return
        }
        if (!StringUtils.isPhone(phone)) {
            view.toastOrSnack(R.string.toast_phone_error)
            return
        }
        if (password == "") {
            view.toastOrSnack(R.string.toast_input_password)
            return
        }
        view.loading()
        model.login(phone, password, deviceToken, object : JsonCallBack<BasicResult<User>>() {
            override fun onSuccess(result: BasicResult<User>) {
                // The logged-in user is persisted before the preferences write and before the
                // screen closes.
                result.data.save()
                val activity = view.context as Activity
                // Stores the phone under key lastPhone in a private preferences file named after
                // the package; apply() writes in the background, so the callback does not block
                // before finish().
                val pref = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
                val editor=pref.edit()
                editor.putString("lastPhone",phone)
                editor.apply()
                (view.context as Activity).finish()
            }

            // Only the exception message is shown; the loading state is cleared in onFinish, not
            // here.
            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<User>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    /**
     * Same phone and password checks as login, plus confirmPassword must equal password and
     * verifyCode must be non-empty; recommendPhone is passed through unvalidated. Example: valid
     * phone, password abc, confirm abd gives toast_password_not_same and no request is sent.
     */
    fun register(phone: String, password: String, confirmPassword: String, verifyCode: String, recommendPhone: String) {

        if (phone == "") {
            view.toastOrSnack(R.string.toast_input_phone_number)
            return
        }
        if (!StringUtils.isPhone(phone)) {
            view.toastOrSnack(R.string.toast_phone_error)
            return
        }
        if (password == "") {
            view.toastOrSnack(R.string.toast_input_password)
            return
        }
        if (password != confirmPassword) {
            view.toastOrSnack(R.string.toast_password_not_same)
            return
        }
        if (verifyCode == "") {
            view.toastOrSnack(R.string.toast_input_verify_code)
            return
        }

        view.loading()

        // The String payload of the result is ignored; success only shows a toast and closes the
        // screen.
        model.register(phone, password, verifyCode, recommendPhone, object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(result: BasicResult<String>) {
                view.toastOrSnack(R.string.toast_register_successful)
                (view.context as Activity).finish()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })

    }

    /**
     * Validation matches register minus recommendPhone; the code and new password go to
     * model.findPassword, and success closes the screen.
     */
    fun findPassword(phone: String, password: String, confirmPassword: String, verifyCode: String) {

        if (phone == "") {
            view.toastOrSnack(R.string.toast_input_phone_number)
            return
        }
        if (!StringUtils.isPhone(phone)) {
            view.toastOrSnack(R.string.toast_phone_error)
            return
        }
        if (password == "") {
            view.toastOrSnack(R.string.toast_input_password)
            return
        }
        if (password != confirmPassword) {
            view.toastOrSnack(R.string.toast_password_not_same)
            return
        }
        if (verifyCode == "") {
            view.toastOrSnack(R.string.toast_input_verify_code)
            return
        }

        view.loading()

        model.findPassword(phone, password, verifyCode, object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(result: BasicResult<String>) {
                view.toastOrSnack(R.string.toast_password_modify_successful)
                (view.context as Activity).finish()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })

    }

    /**
     * Automatic check: requires the protocol box, a name and an ID number of exactly 15 or 18
     * characters. invokeManual is the caller's fallback and is called only from onError for codes
     * not handled there, with the error message or a fixed default text.
     */
    fun realNameAuth(protocolChecked: Boolean, name: String, idCardNumber: String, invokeManual:(message:String)->Unit) {
        if (!protocolChecked) {
            view.toastOrSnack(R.string.toast_not_check_protocol)
            return
        }

        if (name == "") {
            view.toastOrSnack(R.string.hint_real_name)
            return
        }

        if (idCardNumber == "") {
            view.toastOrSnack(R.string.hint_id_card_number)
            return
        }

        // Only length is checked: 17 characters is rejected, while 18 passes whatever the
        // characters are.
        if (idCardNumber.length != 15 && idCardNumber.length != 18) {
            view.toastOrSnack(R.string.toast_id_card_number_error)
            return
        }
        view.loading()
        model.authRealName(name, idCardNumber, object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(result: BasicResult<String>) {
                view.toastOrSnack(R.string.toast_real_name_authentication_successful)
                // Updates the stored user locally: identity flag 1, then name and ID number, then
                // saves. User.get() is asserted non-null, so this path expects a logged-in user.
                val user = User.get()
                user!!.setIdentityFlag(1)
                user.setIdcardName(name)
                user.setIdcard(idCardNumber)
                user.save()

                (view.context as Activity).finish()
                // Posted after finish() so UpdateUserInfo subscribers hear of the change; the
                // payload is an empty string and the tag carries the event.
                EventBus.getDefault().post("", EventKeys.UpdateUserInfo)
            }

            // Here the Response parameter is non-null, unlike the other callbacks; without a body
            // only the exception message can be shown.
            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>) {
                if (response.body() == null) {
                    view.toastOrSnack(e.message)
                    return
                }
                // Codes 2037 and 2039 are routed into onSuccess with the body, so they update the
                // user and close the screen just like a success. Codes 2040 and 2049 show fixed
                // messages, and any other code hands over to invokeManual.
                when (response.body().code) {
                    2037, 2039 -> {
                        onSuccess(response.body())
                        return
                    }
                    2040 -> {
                        view.toastOrSnack("实名认证失败，身份证已被使用")
                        return
                    }
                    2049 -> {
                        view.toastOrSnack("实名认证失败,每日只能实名认证3次")
                        return
                    }
                    else -> {
                        // A fixed default text is used when the exception has no message.
                        invokeManual(e.message ?: "未知原因")
                    }
                }
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    /**
     * Manual verification: after the same name and ID checks, plus a non-empty validity period and
     * two photo paths, both photos are uploaded first and only then is the auth request sent.
     */
    fun realNameAuth(name: String, idCardNumber: String, periodOfvalidity: String,
                     photoFront: String, photoReverseSize: String) {

        if (name == "") {
            view.toastOrSnack(R.string.hint_real_name)
            return
        }

        if (idCardNumber == "") {
            view.toastOrSnack(R.string.hint_id_card_number)
            return
        }

        if (idCardNumber.length != 15 && idCardNumber.length != 18) {
            view.toastOrSnack(R.string.toast_id_card_number_error)
            return
        }

        if (periodOfvalidity == "") {
            view.toastOrSnack(R.string.hint_period_of_validity)
            return
        }

        if (photoFront == "") {
            view.toastOrSnack(R.string.toast_input_identification_photo_front)
            return
        }

        if (photoReverseSize == "") {
            view.toastOrSnack(R.string.toast_input_identification_photo_reverse_size)
            return
        }
        view.loading()

        // photoFront is added first and photoReverseSize second, and the results below are indexed
        // by that order as images[0] and images[1].
        val uploader = ImageUploader()
        val list = LinkedList<String>()
        list.addAll(arrayOf(photoFront, photoReverseSize))
        uploader.upload(list, object : ImageUploader.OnUploadListener {
            override fun onUploadComplete(images: List<String>) {

                // The request carries the uploaded results, not the local paths.
                model.authRealName(name, idCardNumber, periodOfvalidity, images[0], images[1],
                        object : JsonCallBack<BasicResult<String>>() {
                            override fun onSuccess(result: BasicResult<String>) {
                                view.toastOrSnack(R.string.toast_manual_real_name_authentication_successful)
                                (view.context as Activity).finish()
                                // Unlike the automatic path, the local User is not updated here;
                                // only the event is posted.
                                EventBus.getDefault().post("", EventKeys.UpdateUserInfo)
                            }

                            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>) {
                                view.toastOrSnack(e.message)
                            }

                            override fun onFinish() {
                                view.completeLoading()
                            }
                        })

            }

            // No JsonCallBack runs on this path, so completeLoading must be called here, or the
            // loading state would stay on.
            override fun onUploadError() {
                view.toastOrSnack( "身份证上传照片上传失败，实名认证失败，请稍后再试!")
                view.completeLoading()
            }

        })

    }

    /**
     * Only the new password has a minimum length: under 6 characters, such as 5, is rejected. The
     * old password only needs to be non-empty, and no confirmation is compared.
     */
    fun modifyPassword(oldPassword: String, newPassword: String) {

        if (oldPassword == "") {
            view.toastOrSnack(R.string.hint_old_password)
            return
        }

        if (newPassword == "") {
            view.toastOrSnack(R.string.hint_new_password)
            return
        }

        if (newPassword.length < 6) {
            view.toastOrSnack(R.string.toast_error_password_length)
            return
        }

        view.loading()

        model.modifyPassword(oldPassword, newPassword, object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(result: BasicResult<String>) {
                view.toastOrSnack(R.string.toast_password_modify_successful)
                (view.context as Activity).finish()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })

    }

    /**
     * Does not call view.loading(); the view must be a ListView<Address>. setData gets two false
     * flags and the whole list, and refreshComplete in onFinish ends the refresh state.
     */
    fun loadAddress() {
        model.getUserAddress(object : JsonCallBack<BasicListResult<Address>>() {
            override fun onSuccess(result: BasicListResult<Address>) {
                (view as ListView<Address>).setData(false, false, result.data)
                (view as ListView<Address>).checkEmptyState()
            }

            // Besides the toast, the Throwable is passed to the list view through
            // updateByThrowable.
            override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<Address>>?) {
                view.toastOrSnack(e.message)
                (view as ListView<*>).updateByThrowable(e)
            }

            override fun onFinish() {
                (view as ListView<*>).refreshComplete()
            }

        })
    }

    /**
     * The id is not checked. On success the list is reloaded through AddressView.refreshData
     * instead of being edited locally, and the result payload is unused.
     */
    fun modifyDefaultAddress(id: String) {

        view.loading()

        model.modifyDefaulAddress(id, object : JsonCallBack<BasicListResult<String>>() {
            override fun onSuccess(result: BasicListResult<String>) {
                (view as AddressView).refreshData()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<String>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    /**
     * The id is nullable and passed through unchanged with isAdd. zipCode and defaultFlag are not
     * validated. Checks run in order: receiver name, empty phone, phone format, region, detail
     * address.
     */
    fun addOrModifyAddress(isAdd: Boolean, id: String?, name: String, province: String,
                           city: String, zone: String, address: String,
                           zipCode: String, phone: String, defaultFlag: String) {

        if (name == "") {
            view.toastOrSnack(R.string.hint_receiver)
            return
        }

        if (phone == "") {
            view.toastOrSnack(R.string.hint_contact_way)
            return
        }

        if (!StringUtils.isPhone(phone)) {
            view.toastOrSnack(R.string.toast_phone_error)
            return
        }

        // One message covers all three region parts, so a province and city set with an empty zone
        // still fails.
        if (province == "" || city == "" || zone == "") {
            view.toastOrSnack(R.string.hint_belong_address)
            return
        }

        if (address == "") {
            view.toastOrSnack(R.string.hint_address_detail)
            return
        }

        view.loading()

        model.addOrModifyAddress(isAdd, id, name, province, city, zone, address, zipCode,
                phone, defaultFlag, object : JsonCallBack<BasicListResult<Address>>() {
            override fun onSuccess(result: BasicListResult<Address>) {
                view.toastOrSnack(R.string.address_save_successful)
                (view.context as Activity).finish()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<Address>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    /**
     * The id is not checked. On success the list is reloaded through the view, as in
     * modifyDefaultAddress.
     */
    fun deleteAddress(id: String) {
        view.loading()
        model.deleteAddress(id, object : JsonCallBack<BasicListResult<String>>() {
            override fun onSuccess(result: BasicListResult<String>) {
                view.toastOrSnack(R.string.delete_address_successful)
                (view as AddressView).refreshData()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<String>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })

    }

    /**
     * The path goes to the model as is. The new value is read from the data map key avatar, and an
     * absent key gives onHeaderUpdate an empty string.
     */
    fun updateUserHeaderImage(path: String) {
        view.loading()
        model.modifyUserHeaderImage(path, object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                view.toastOrSnack(R.string.header_image_modify_successful)
                (view as UserInfoView).onHeaderUpdate(result.data["avatar"]?: "")
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }

        })
    }

    /**
     * The view is updated with the sex value that was sent, not with anything from the response
     * map.
     */
    fun modifyUserSex(sex:String){
        view.loading()
        model.modifyUserSex(sex,object :JsonCallBack<BasicResult<HashMap<String, String>>>(){
            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                view.toastOrSnack(R.string.sex_modify_successful)
                (view as UserInfoView).onSexUpdate(sex)
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }
}
