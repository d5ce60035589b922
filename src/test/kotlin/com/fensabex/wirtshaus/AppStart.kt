package com.fensabex.wirtshaus

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app in Robolectric as Android does, places one BuddyWidget and prints the app's log and
 * the widget's message: `mvn -q test -Dtest=AppStart`. It checks nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppHost.start()
        val id = AppHost.placeWidget()
        AppHost.idleUntil { AppHost.message(id).isNotEmpty() && !AppHost.maskShown(id) }
        ShadowLog.getLogs().forEach { println("${it.tag}: ${it.msg}") }
        println("Widget message: " + AppHost.message(id))
    }
}
