/*
 * Checks how BuddyWidget chooses and draws its content. It uses the cached JSON list in the shared
 * group preferences, or the server at the stored base URL when the cache is unusable, and shows a
 * default message on failure. Images load through Glide off the main thread, so the tests wait
 * with AppHost.idleUntil before they read the mask or the background.
 */
package com.fensabex.wirtshaus

import android.app.AlarmManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    /**
     * The same preferences file that AppHost.cacheContent writes to.
     */
    private val prefs get() = AppHost.app.getSharedPreferences("group.com.fensabex.wirtshaus", Context.MODE_PRIVATE)

    /**
     * A BitmapDrawable on the background means an image was set, either the default one or a
     * downloaded one.
     */
    private fun imageShown(id: Int): Boolean =
        AppHost.widgetView(id).findViewById<ImageView>(R.id.widget_background)!!.drawable is BitmapDrawable

    /** The server's base URL goes in as the app reads it: the "baseUrl" preference, when the React context comes up. */
    private fun startWithServer(server: MockWebServer) {
        prefs.edit().putString("baseUrl", server.url("/api").toString()).commit()
        AppHost.start()
    }

    @Test
    fun cacheDropsExpiredEntriesAndShowsSoonest() {
        // Taking now as the reference, the entries expire 1 s ago, in 200 s, in 100 s and never;
        // the earliest expiry still to come wins, and the expired entry is also removed from the
        // stored cache.
        val now = System.currentTimeMillis()
        AppHost.cacheContent(
            """[{"message":"expired","expires":${now - 1000}},{"message":"later","expires":${now + 200_000}},""" +
                """{"message":"soonest","expires":${now + 100_000}},{"message":"no expiry"}]"""
        )
        val id = AppHost.placeWidget()
        assertEquals("soonest", AppHost.message(id))
        assertFalse(prefs.getString("widget.buddy.content", null)!!.contains("expired"))

        // No imageUrl: the default image replaces the mask.
        AppHost.idleUntil { !AppHost.maskShown(id) }
        assertTrue(imageShown(id))
    }

    @Test
    fun malformedCacheFallsBackToServerContentAndImage() {
        MockWebServer().use { server ->
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            // An 8 by 8 red PNG, served as the image that the status response names.
            val png = Buffer()
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
            // MockWebServer answers in queue order: the status request gets the JSON and the image
            // request gets the PNG.
            server.enqueue(MockResponse().setBody("""{"message":"from server","imageUrl":"${server.url("/red.png")}"}"""))
            server.enqueue(MockResponse().setBody(png))
            startWithServer(server)
            // The cache is written after start and is malformed, so the widget must fall back to
            // the server.
            AppHost.cacheContent("[{not json")

            val id = AppHost.placeWidget()
            AppHost.idleUntil { !AppHost.maskShown(id) }
            assertEquals("from server", AppHost.message(id))
            assertEquals("/api/buddies/mine/status", server.takeRequest().path)
            assertEquals("/red.png", server.takeRequest().path)
            assertTrue(imageShown(id))
            assertFalse(ShadowLog.getLogsForTag("Glide").any { it.msg.startsWith("Load failed") })
        }
    }

    @Test
    fun serverFailureShowsDefaultMessage() {
        MockWebServer().use { server ->
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            // One response for each widget placed below, in order: status 500, a body that is not
            // JSON, and an empty 200.
            server.enqueue(MockResponse().setResponseCode(500).setBody("error"))
            server.enqueue(MockResponse().setBody("not json"))
            server.enqueue(MockResponse())
            startWithServer(server)
            // A server error, invalid JSON and an empty body each end at the default message.
            repeat(3) {
                val id = AppHost.placeWidget()
                AppHost.idleUntil { AppHost.message(id).isNotEmpty() }
                assertEquals("日行好事", AppHost.message(id))
            }
            // The error's body was closed, so its connection served the second request.
            server.takeRequest()
            // sequenceNumber counts the requests on one connection from 0, so 1 means the second
            // request reused the first's connection.
            assertEquals(1, server.takeRequest().sequenceNumber)
        }
    }

    @Test
    fun clickOpensTheApp() {
        AppHost.cacheContent("""[{"message":"hallo"}]""")
        val id = AppHost.placeWidget()
        // Clicking the background fires the widget's click intent, which must start MainActivity.
        AppHost.widgetView(id).findViewById<ImageView>(R.id.widget_background)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun alarmRedrawsPlacedWidgets() {
        AppHost.start()
        AppHost.cacheContent("""[{"message":"first"}]""")
        val id = AppHost.placeWidget()
        AppHost.cacheContent("""[{"message":"second"}]""")
        // Firing the scheduled alarm's PendingIntent directly takes the place of waiting for the
        // half hour to pass.
        shadowOf(AppHost.app.getSystemService(AlarmManager::class.java)!!).nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("second", AppHost.message(id))
    }
}
