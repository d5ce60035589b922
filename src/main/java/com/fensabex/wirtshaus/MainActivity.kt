/*
 * Hosts the React Native screen and exposes native features to JavaScript. On every React context
 * initialization, the listener stores the context in SBTContext, refreshes its base URL and API
 * token, fetches SBTNativeBridge from that context and registers named handlers on it. onCreate
 * also schedules a half-hourly widget broadcast.
 */
package com.fensabex.wirtshaus

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import java.io.IOException

class MainActivity : ReactActivity() {

  private var bridge: SBTNativeBridge? = null
  private var listener: ReactInstanceEventListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // 每 30 分钟定时刷新 widget
    scheduleWidgetUpdate(this)

    // The object is captured into listener through also, so onDestroy removes this exact instance.
    reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {
      override fun onReactContextInitialized(context: ReactContext) {
        SBTContext.setReactContext(context)
        SBTContext.refreshBaseUrl()
        SBTContext.refreshApiToken()
        bridge = context.getNativeModule(SBTNativeBridge::class.java)
        // Answers through a separate emasToken event with the push device ID and a fixed device
        // value of "2"; the lambda's own result is whatever sendToJS returns.
        bridge?.registerHandler("requestEMAS") { _ ->
          val result = Arguments.createMap()
          result.putString("token", PushServiceFactory.getCloudPushService().deviceId)
          result.putString("device", "2")
          bridge?.sendToJS("emasToken", result)
        }

        // Writes to the same preferences file getShared reads. apply updates memory at once and
        // disk later, so an immediate getShared sees the value. Saving baseUrl also hands it to
        // SBTContext right away.
        bridge?.registerHandler("saveShared") { params ->
          val prefs = context.getSharedPreferences("group.com.fensabex.wirtshaus", Context.MODE_PRIVATE)
          val editor = prefs.edit()
          val key = params?.getString("key")
          val value = params?.getString("value")
          editor.putString(key, value)
          editor.apply()

          if (key == "baseUrl") {
            SBTContext.setBaseUrl(value)
          }
          Unit
        }

        // A key never saved returns the default "". Since putString with a null value removes the
        // key, values saved as null also read back as "".
        bridge?.registerHandler("getShared") { params ->
          val prefs = context.getSharedPreferences("group.com.fensabex.wirtshaus", Context.MODE_PRIVATE)
          val key = params?.getString("key")
          val value = prefs.getString(key, "")
          val res = Arguments.createMap()
          res.putString("value", value)
          res
        }

        bridge?.registerHandler("updateWidget") { _ ->
          val manager = AppWidgetManager.getInstance(context)
          val component = ComponentName(context, BuddyWidget::class.java)
          val ids = manager.getAppWidgetIds(component)
          // One main-looper post per placed widget, so each update runs on the main thread
          // whatever thread calls the handler; with no widgets nothing is posted.
          val mainHandler = Handler(Looper.getMainLooper())
          for (id in ids) {
            mainHandler.post {
              BuddyWidget().updateAppWidget(context, manager, id)
            }
          }
          Unit
        }

        bridge?.registerHandler("updateToken") { _ ->
          SBTContext.refreshApiToken()
          Unit
        }

        // moveTaskToBack(true) backgrounds the whole task without finishing it; with no current
        // activity the call is skipped.
        bridge?.registerHandler("minimize") { _ ->
          context.currentActivity?.moveTaskToBack(true)
        }

        // Reads assets/fonts/<name> fully into memory and returns it as unwrapped Base64; if the
        // file can't be opened or read, data is "". Example: name "a.ttf" reads fonts/a.ttf, while
        // a missing name builds fonts/null.
        bridge?.registerHandler("base64Font") { params ->
          val fileName = "fonts/" + params?.getString("name")
          try {
            val stream = context.assets.open(fileName)
            val bytes = stream.readBytes()
            stream.close()
            val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
            val res = Arguments.createMap()
            res.putString("data", base64)
            res
          } catch (e: IOException) {
            val res = Arguments.createMap()
            res.putString("data", "")
            res
          }
        }
      }
    }.also { listener = it })
  }

  /**
   * The instance manager outlives this activity, so the listener added in onCreate is removed here.
   */
  override fun onDestroy() {
    listener?.let { reactInstanceManager.removeReactInstanceEventListener(it) }
    super.onDestroy()
  }

  /**
   * First fires 30 minutes from now, then every 30 minutes of elapsed time, waking the device; the
   * system may batch repeating alarms, so timing is approximate.
   */
  private fun scheduleWidgetUpdate(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, BuddyWidget::class.java)
    intent.action = BuddyWidget.ACTION_UPDATE_WIDGET
    // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each onCreate, so
    // setRepeating replaces the earlier alarm instead of adding another.
    val pending = PendingIntent.getBroadcast(
      context, 0, intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    alarmManager.setRepeating(
      AlarmManager.ELAPSED_REALTIME_WAKEUP,
      SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
      AlarmManager.INTERVAL_HALF_HOUR,
      pending
    )
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "wirtshaus"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
