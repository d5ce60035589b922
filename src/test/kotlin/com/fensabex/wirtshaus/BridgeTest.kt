/*
 * Drives SBTNativeBridge.sendToNative with string-valued maps and checks what each action does:
 * reply events read back from the log, shared preferences, SBTContext's values, widget redraws,
 * HTTP calls to a MockWebServer and the activity's task. Every test starts from a fresh
 * MainActivity whose React context is already up.
 */
package com.fensabex.wirtshaus

import android.content.Context
import android.os.Looper
import android.util.Base64
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/** Each action goes through the handlers that MainActivity registers, as JS would send it. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun start() {
        controller = AppHost.start()
    }

    /**
     * Puts each pair into a new map and calls the bridge module, found by class, in the current
     * React context; the !! fails when that context is not up yet.
     */
    private fun send(action: String, vararg params: Pair<String, String>) {
        val data = Arguments.createMap()
        params.forEach { (key, value) -> data.putString(key, value) }
        val context = (AppHost.app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        context.getNativeModule(SBTNativeBridge::class.java)!!.sendToNative(action, data)
    }

    /** The last event that reached JS, as the React stand-in logs it. */
    private fun lastEvent(): String = ShadowLog.getLogsForTag("ReactNative").last().msg

    @Test
    fun requestEMASSendsDeviceToken() {
        send("requestEMAS")
        val deviceId = PushServiceFactory.getCloudPushService().deviceId
        assertEquals(
            "RCTDeviceEventEmitter.emit [SBTNativeBridgeEvent, {action=emasToken, data={token=$deviceId, device=2}}]",
            lastEvent()
        )
    }

    @Test
    fun sharedValuesAreSavedAndReadBack() {
        // _callback names the action of the reply event; a key that was never saved replies with
        // an empty value rather than with no data.
        send("saveShared", "key" to "greeting", "value" to "hallo")
        send("getShared", "key" to "greeting", "_callback" to "onGreeting")
        assertTrue(lastEvent().endsWith("{action=onGreeting, data={value=hallo}}]"))
        send("getShared", "key" to "never.saved", "_callback" to "onMissing")
        assertTrue(lastEvent().endsWith("{action=onMissing, data={value=}}]"))

        // Saving under baseUrl takes effect in SBTContext at once, with no restart.
        send("saveShared", "key" to "baseUrl", "value" to "http://127.0.0.1:1/api")
        assertEquals("http://127.0.0.1:1/api", SBTContext.baseUrl)
    }

    @Test
    fun unhandledActionRepliesWithoutData() {
        // An unknown action still answers its callback, with data null.
        send("notRegistered", "_callback" to "onReply")
        assertTrue(lastEvent().endsWith("{action=onReply, data=null}]"))
    }

    @Test
    fun recreatedActivityLeavesNoListener() {
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Each React context is set up once: the destroyed activity's listener no longer runs.
        assertEquals(2, ShadowLog.getLogsForTag("SBTContext").count { it.msg.startsWith("Set baseUrl") })
    }

    @Test
    fun updateWidgetRedrawsPlacedWidgets() {
        AppHost.cacheContent("""[{"message":"first"}]""")
        val id = AppHost.placeWidget()
        AppHost.cacheContent("""[{"message":"second"}]""")
        send("updateWidget")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("second", AppHost.message(id))
    }

    @Test
    fun updateTokenIsSentToTheServer() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"message":"from server"}"""))
            // Port 0 lets the server take any free loopback port; its URL then becomes the base
            // URL through the bridge.
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            send("saveShared", "key" to "baseUrl", "value" to server.url("/api").toString())
            AppHost.app.getSharedPreferences("RN_KEYCHAIN", Context.MODE_PRIVATE).edit().putString("password", "token-1").commit()
            // The token is written to the keychain's store first, and the request must then carry
            // it as a bearer token after updateToken.
            send("updateToken")

            val id = AppHost.placeWidget()
            // The reply arrives on OkHttp's thread, so the looper runs until the widget shows the
            // server's message; takeRequest then waits at most one second.
            AppHost.idleUntil { AppHost.message(id) == "from server" }
            assertEquals("Bearer token-1", server.takeRequest(1, TimeUnit.SECONDS)!!.getHeader("Authorization"))
        }
    }

    @Test
    fun minimizeMovesTaskToBack() {
        send("minimize")
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack)
    }

    @Test
    fun base64FontServesAssetsOrEmpty() {
        send("base64Font", "name" to "DejaVuSansMono-Oblique.ttf", "_callback" to "onFont")
        val font = AppHost.app.assets.open("fonts/DejaVuSansMono-Oblique.ttf").use { it.readBytes() }
        // The font must arrive as the asset's bytes in Base64 with no line breaks; a missing asset
        // gives an empty string.
        assertTrue(lastEvent().endsWith("{action=onFont, data={data=${Base64.encodeToString(font, Base64.NO_WRAP)}}}]"))
        send("base64Font", "name" to "Missing.ttf", "_callback" to "onFont")
        assertTrue(lastEvent().endsWith("{action=onFont, data={data=}}]"))
    }
}
