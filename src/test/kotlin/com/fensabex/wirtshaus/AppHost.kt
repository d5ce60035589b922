package com.fensabex.wirtshaus

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Plays Android's part for the start and the tests: Robolectric creates no manifest provider itself. */
object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The startup provider, the launcher activity created and resumed, and the React context up. */
    fun start(): ActivityController<MainActivity> {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    fun cacheContent(json: String) {
        app.getSharedPreferences("group.com.fensabex.wirtshaus", Context.MODE_PRIVATE).edit()
            .putString("widget.buddy.content", json).commit()
    }

    fun placeWidget(): Int = shadowOf(AppWidgetManager.getInstance(app))
        .createWidget(BuddyWidget::class.java, R.layout.widget_buddy)

    fun widgetView(id: Int): View = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)

    fun message(id: Int): String = widgetView(id).findViewById<TextView>(R.id.widget_message)!!.text.toString()

    fun maskShown(id: Int): Boolean = widgetView(id).findViewById<View>(R.id.widget_mask)!!.visibility == View.VISIBLE

    /** Runs the main looper until done: OkHttp and Glide post their results to it from their own threads. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
