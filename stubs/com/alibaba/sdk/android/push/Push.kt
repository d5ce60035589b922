// Stand-in for the Aliyun EMAS push SDK (not served): its services, callbacks and the receiver that
// hands push broadcasts to the app.
package com.alibaba.sdk.android.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.alibaba.sdk.android.push.notification.CPushMessage

interface CloudPushService {
    val deviceId: String
    fun setLogLevel(level: Int)
    fun register(context: Context, callback: CommonCallback)
}

interface CommonCallback {
    fun onSuccess(responseInfo: String)
    fun onFailed(errorCode: String, errorMessage: String)
}

interface PushControlService {
    fun setConnectionChangeListener(listener: ConnectionChangeListener)

    interface ConnectionChangeListener {
        fun onConnect()
        fun onDisconnect(errorCode: String?, msg: String?)
    }
}

/** Honor's vendor channel: there is no vendor service to reach here. */
object HonorRegister {
    fun register(context: Context) {
        Log.i("HonorRegister", "register: no vendor service on this host")
    }
}

/**
 * Hands each push broadcast to the matching callback, with the broadcast's extras as arguments: a
 * RECEIVE of "type" "message" goes to onMessage, of "inApp" to onNotificationReceivedInApp, any other
 * to onNotification; NOTIFICATION_OPENED with "openType" OPEN_TYPE_NO_ACTION goes to
 * onNotificationClickedWithNoAction, any other to onNotificationOpened.
 */
abstract class MessageReceiver : BroadcastReceiver() {
    abstract fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<*, *>?)
    abstract fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?)
    abstract fun onMessage(context: Context?, message: CPushMessage?)
    abstract fun onNotificationReceivedInApp(
        context: Context?, title: String?, summary: String?, extraMap: Map<*, *>?,
        openType: Int, openActivity: String?, openUrl: String?
    )
    abstract fun onNotificationRemoved(context: Context?, messageId: String?)
    abstract fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?)

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context?, intent: Intent?) {
        val title = intent?.getStringExtra("title")
        val summary = intent?.getStringExtra("summary")
        val openType = intent?.getIntExtra("openType", 0) ?: 0
        when (intent?.action) {
            ACTION_RECEIVE -> when (intent.getStringExtra("type")) {
                "message" -> onMessage(context, CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")))
                "inApp" -> onNotificationReceivedInApp(
                    context, title, summary, intent.getSerializableExtra("extraMap") as? Map<*, *>,
                    openType, intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl")
                )
                else -> onNotification(context, title, summary, intent.getSerializableExtra("extraMap") as? Map<*, *>)
            }
            ACTION_NOTIFICATION_OPENED ->
                if (openType == OPEN_TYPE_NO_ACTION) onNotificationClickedWithNoAction(context, title, summary, intent.getStringExtra("extraMap"))
                else onNotificationOpened(context, title, summary, intent.getStringExtra("extraMap"))
            ACTION_NOTIFICATION_REMOVED -> onNotificationRemoved(context, intent.getStringExtra("messageId"))
        }
    }

    companion object {
        const val ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE"
        const val ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED"
        const val ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED"
        const val OPEN_TYPE_NO_ACTION = 4
    }
}
