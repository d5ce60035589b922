/*
 * Logs every callback from the push SDK and does nothing else. None of the callbacks touch
 * SBTContext or SBTNativeBridge, so push events do not reach JavaScript through this class.
 */
package com.fensabex.wirtshaus

import android.content.Context
import android.util.Log

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage

/**
 * Receives push callbacks through the MessageReceiver base class. The SDK may pass null for any
 * nullable argument. Each callback only logs its arguments.
 */
class SBTMessageReceiver : MessageReceiver() {
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<*, *>?) {
        // The extra map is logged through its toString, so nested values show up in their default
        // string form.
        Log.i("AliyunPush", "onNotification, title: $title, summary: $summary, extraMap: $extraMap")
    }

    /**
     * Here the extras arrive as a String, unlike the Map that onNotification receives.
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Log.i("AliyunPush", "onNotificationOpened, title: $title, summary: $summary, extraMap: $extraMap")
    }

    override fun onMessage(context: Context?, message: CPushMessage?) {
        // The safe calls log "null" for the title and content when the SDK passes no message.
        Log.i("AliyunPush", "onMessage, title: ${message?.title}, content: ${message?.content}")
    }

    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: Map<*, *>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        // The open type is logged as a raw Int and is not interpreted.
        Log.i("AliyunPush", "onNotificationReceivedInApp, title: $title, summary: $summary, extraMap: $extraMap, openType: $openType, openActivity: $openActivity, openUrl: $openUrl")
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        Log.i("AliyunPush", "onNotificationRemoved, messageId: $messageId")
    }

    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
        // The extras are logged as a String, the same as in onNotificationOpened.
        Log.i("AliyunPush", "onNotificationClickedWithNoAction, title: $title, summary: $summary, extraMap: $extraMap")
    }
}
