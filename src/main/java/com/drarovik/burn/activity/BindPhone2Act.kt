/*
 * Screen where the user sets a new password. A tap on the next-step button, guarded by
 * NoDoubleClickListener, reads and checks the text field, then posts the password with
 * App.getAgencyId() to the server. The check stores the trimmed text in the password field, so
 * isPasswordValid must run before requestSetPassword, which sends that field. On success, and on
 * the back arrow or the system back key, the user is sent to MainTabAct tab 0 and the screen
 * finishes; failures only show a toast and keep the user here.
 */
package com.drarovik.burn.activity

import android.view.View
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.view.NoDoubleClickListener
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_bindphone2.*

class BindPhone2Act : BaseActivity() {

    // Written by isPasswordValid and read by requestSetPassword. It stays empty until the first
    // check runs.
    private var password: String = ""

    override fun getContentView() = R.layout.activity_bindphone2

    override fun initEvery() {
        super.initEvery()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        iv_back_left.setOnClickListener { returnToMain() }

        tv_next_step.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (isPasswordValid()) requestSetPassword()
            }
        })
    }

    private fun isPasswordValid(): Boolean {
        // The predicate it <= ' ' strips leading and trailing spaces and control characters,
        // matching Java's String.trim.
        password = et_phone.text.toString().trim { it <= ' ' }
        return when {
            // A length of 5 or less is rejected, so "12345" fails and "123456" passes. The toast
            // asks for at least 6 characters.
            password.length <= 5 -> {
                ToastUtils.show("密码长度不能少于6位")
                false
            }
            else -> true
        }
    }

    private fun requestSetPassword() {
        // The request is tagged with this activity so OkGo can find or cancel it by tag, and
        // ApiCallback is built with the loading text shown while the password is being set.
        OkGo.post<HttpResponse<Any>>("https://api.quizbank.example/Ftk_app/User/modify_personal_data")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("PassWord", password)
                .execute(object : ApiCallback<HttpResponse<Any>>(mContext, true, "正在设置密码中...") {
                    override fun onSuccess(response: Response<HttpResponse<Any>>) {
                        if (response.body().success!!) {
                            returnToMain()
                        } else {
                            ToastUtils.show("设置密码失败")
                        }
                    }

                    override fun onError(response: Response<HttpResponse<Any>>) {
                        super.onError(response)
                        ToastUtils.show("设置密码失败")
                    }
                })
    }

    // The back key does not just finish; it goes through returnToMain so the user always lands on
    // MainTabAct.
    override fun onBackPressed() {
        returnToMain()
    }

    // Opens MainTabAct at index 0 before finishing, so this screen never leaves the user on
    // whatever was beneath it.
    private fun returnToMain() {
        MainTabAct.start(mContext, 0)
        finish()
    }
}
