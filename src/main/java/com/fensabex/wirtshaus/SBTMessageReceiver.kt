package com.fensabex.wirtshaus

import android.content.Context

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage

/**
 * Receives push callbacks through the MessageReceiver base class. The SDK may pass null for any
 * nullable argument.
 */
class SBTMessageReceiver : MessageReceiver() {
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<*, *>?) {
        TODO("Not yet implemented")
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        TODO("Not yet implemented")
    }

    override fun onMessage(context: Context?, message: CPushMessage?) {
        TODO("Not yet implemented")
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
        TODO("Not yet implemented")
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        TODO("Not yet implemented")
    }

    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
        TODO("Not yet implemented")
    }
}
