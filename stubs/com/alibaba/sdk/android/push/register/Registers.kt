// Stand-in for the Aliyun EMAS push SDK's vendor channels (not served): there is no vendor service to
// reach here, so each register logs the call and returns.
package com.alibaba.sdk.android.push.register

import android.content.Context
import android.util.Log

object GcmRegister {
    fun register(context: Context, sendId: String, applicationId: String, projectId: String, apiKey: String) {
        Log.i("GcmRegister", "register $applicationId: no vendor service on this host")
    }
}

object MiPushRegister {
    fun register(context: Context, appId: String, appKey: String) {
        Log.i("MiPushRegister", "register $appId: no vendor service on this host")
    }
}

object VivoRegister {
    fun register(context: Context) {
        Log.i("VivoRegister", "register: no vendor service on this host")
    }
}

object OppoRegister {
    fun register(context: Context, appKey: String, appSecret: String) {
        Log.i("OppoRegister", "register $appKey: no vendor service on this host")
    }
}
