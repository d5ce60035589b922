// Stand-in for the Aliyun EMAS push SDK's Huawei channel (not served): there is no vendor service to
// reach here, so it logs the call and returns.
package com.alibaba.sdk.android.push.huawei

import android.app.Application
import android.util.Log

object HuaWeiRegister {
    fun register(application: Application) {
        Log.i("HuaWeiRegister", "register: no vendor service on this host")
    }
}
