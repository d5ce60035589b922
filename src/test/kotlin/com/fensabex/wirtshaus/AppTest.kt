/*
 * Checks the app's start-up work under Robolectric: what the Application does before any activity
 * exists, and what launching MainActivity schedules and reads from stored preferences.
 */
package com.fensabex.wirtshaus

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.facebook.soloader.SoLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app get() = AppHost.app

    @Test
    fun startInitialisesSoLoaderPushAndChannel() {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SoLoader.isInitialized())
        val deviceId = PushServiceFactory.getCloudPushService().deviceId
        assertTrue(ShadowLog.getLogsForTag("Success").any { it.msg == deviceId })
        assertTrue(ShadowLog.getLogsForTag("AliyunPush").any { it.msg == "Aliyun Push connected" })
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("wirtshaus")
        // The notification channel's sound must point at the raw resource, and that resource must
        // open through the content resolver and hold more than a header's worth of bytes.
        assertEquals("android.resource://com.fensabex.wirtshaus/raw/reminder1", channel.sound.toString())
        assertTrue(app.contentResolver.openInputStream(channel.sound)!!.use { it.readBytes().size > 44 })
    }

    @Test
    fun launchSchedulesAlarmAndReadsBaseUrlAndToken() {
        // Both values are written before start because they are read when the React context comes
        // up; the keychain's password entry is expected back as the API token.
        app.getSharedPreferences("group.com.fensabex.wirtshaus", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", "http://127.0.0.1:1/api").commit()
        app.getSharedPreferences("RN_KEYCHAIN", Context.MODE_PRIVATE).edit().putString("password", "secret").commit()
        AppHost.start()

        // The !! fails the test when start scheduled no alarm; the alarm's PendingIntent must
        // carry BuddyWidget's update action and repeat every half hour.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)!!).nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(BuddyWidget.ACTION_UPDATE_WIDGET, intent.action)
        assertEquals(BuddyWidget::class.java.name, intent.component!!.className)
        assertEquals("http://127.0.0.1:1/api", SBTContext.baseUrl)
        assertEquals("secret", SBTContext.apiToken)
    }
}
