/*
 * Sends one broadcast for each branch of MessageReceiver.onReceive and checks that the app's
 * receiver logs the matching callback with the extras, nulls included, in the order sent.
 */
package com.fensabex.wirtshaus

import android.content.Intent
import android.os.Looper
import com.alibaba.sdk.android.push.MessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Test
    fun eachPushBroadcastIsLoggedWithOrWithoutArguments() {
        // The second intent has no type, so it takes the onNotification branch with its
        // serializable map; openType defaults to 0 for the inApp one, and OPEN_TYPE_NO_ACTION
        // selects the no-action click.
        val broadcasts = listOf(
            Intent(MessageReceiver.ACTION_RECEIVE).putExtra("type", "message").putExtra("title", "Hallo"),
            Intent(MessageReceiver.ACTION_RECEIVE).putExtra("extraMap", hashMapOf("k" to "v")),
            Intent(MessageReceiver.ACTION_RECEIVE).putExtra("type", "inApp"),
            Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra("summary", "Servus"),
            Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra("openType", MessageReceiver.OPEN_TYPE_NO_ACTION),
            Intent(MessageReceiver.ACTION_NOTIFICATION_REMOVED),
        )
        broadcasts.forEach { AppHost.app.sendBroadcast(it) }
        // sendBroadcast only queues delivery, so the looper must run before the log is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Only callback lines are kept, because the same tag also carries other messages, such as
        // the connection notice.
        assertEquals(
            listOf(
                "onMessage, title: Hallo, content: null",
                "onNotification, title: null, summary: null, extraMap: {k=v}",
                "onNotificationReceivedInApp, title: null, summary: null, extraMap: null, openType: 0, openActivity: null, openUrl: null",
                "onNotificationOpened, title: null, summary: Servus, extraMap: null",
                "onNotificationClickedWithNoAction, title: null, summary: null, extraMap: null",
                "onNotificationRemoved, messageId: null",
            ),
            ShadowLog.getLogsForTag("AliyunPush").map { it.msg }.filter { it.startsWith("onNotification") || it.startsWith("onMessage") }
        )
    }
}
