// Stand-in for the Aliyun EMAS push SDK's entry point (not served). There is no push server: register
// answers with a device id that is made once and kept for the install, and then reports the connection.
package com.alibaba.sdk.android.push.noonesdk

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.PushControlService
import java.util.UUID

class PushInitConfig private constructor(val application: Application) {
    class Builder {
        private var application: Application? = null

        fun application(application: Application) = apply { this.application = application }

        // No push server is reached here, so the key and secret go nowhere.
        fun appKey(appKey: String) = this

        fun appSecret(appSecret: String) = this

        fun build() = PushInitConfig(application!!)
    }
}

object PushServiceFactory {
    private lateinit var service: PushService

    fun init(config: PushInitConfig) {
        service = PushService(config.application)
    }

    fun getCloudPushService(): CloudPushService = service

    fun getPushControlService(): PushControlService = service

    private class PushService(private val application: Application) : CloudPushService, PushControlService {
        private var listener: PushControlService.ConnectionChangeListener? = null

        override val deviceId: String
            get() {
                val prefs = application.getSharedPreferences("emas_push", Context.MODE_PRIVATE)
                return prefs.getString("deviceId", null)
                    ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("deviceId", it).apply() }
            }

        // The stand-in has no SDK log of its own to set a level for.
        override fun setLogLevel(level: Int) {}

        // The SDK answers after register returns; here that answer comes on the main looper.
        override fun register(context: Context, callback: CommonCallback) {
            Handler(Looper.getMainLooper()).post {
                callback.onSuccess(deviceId)
                listener?.onConnect()
            }
        }

        override fun setConnectionChangeListener(listener: PushControlService.ConnectionChangeListener) {
            this.listener = listener
        }
    }
}
