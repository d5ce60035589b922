/*
 * Checks that sending the app to the background redraws placed widgets from the cached content.
 */
package com.fensabex.wirtshaus

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Alone in its class: ProcessLifecycleOwner follows only the first Application of a JVM. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    @Test
    fun backgroundRedrawsPlacedWidgets() {
        val controller = AppHost.start()
        AppHost.cacheContent("""[{"message":"first"}]""")
        val id = AppHost.placeWidget()
        assertEquals("first", AppHost.message(id))

        AppHost.cacheContent("""[{"message":"second"}]""")
        controller.pause().stop()
        // ProcessLifecycleOwner reports the stop 700 ms after the last activity stops, so the
        // looper must run that far before the redraw happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals("second", AppHost.message(id))
    }
}
