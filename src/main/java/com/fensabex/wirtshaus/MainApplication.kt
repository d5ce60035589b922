/*
 * Sets up the process in order: SoLoader, then a process-lifecycle observer that refreshes
 * home-screen widgets whenever the app moves to the background, then the push SDK, its vendor
 * channels and the notification channel. The React Native host adds the bridge package to the
 * autolinked packages, so activities can fetch it as a native module. It loads the packaged bundle
 * with Hermes.
 */
package com.fensabex.wirtshaus

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.GcmRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.PackageList
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader

class MainApplication : Application(), ReactApplication {

  /**
   * Developer support is off, so JS comes from the packaged bundle with entry module index rather
   * than a dev server; the new architecture is off too.
   */
  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): MutableList<ReactPackage> =
            PackageList(this).packages.apply {
              add(SBTNativeBridgePackage())
            }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  /**
   * Built from reactNativeHost each time it is read.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // Must precede any loading of React Native's native libraries.
    SoLoader.init(this, false)
    initLifecycle()
    initEMAS(this)
  }

  private fun initLifecycle() {
    // ProcessLifecycleOwner sends ON_STOP once the last activity stops, after a short delay, so
    // this fires once per move to the background, not per activity.
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
      when (event) {
        // 进程退到后台时刷新 widget
        Lifecycle.Event.ON_STOP -> updateWidgets()
        else -> {}
      }
    })
  }

  /**
   * Same steps as MainActivity's updateWidget handler, but using the application context, so it
   * works with no activity alive.
   */
  private fun updateWidgets() {
    val ctx: Context = applicationContext
    val manager = AppWidgetManager.getInstance(ctx)
    val component = ComponentName(ctx, BuddyWidget::class.java)
    val ids = manager.getAppWidgetIds(component)
    val handler = Handler(Looper.getMainLooper())
    // 切到主线程调用 updateAppWidget
    for (id in ids) {
      handler.post {
        BuddyWidget().updateAppWidget(ctx, manager, id)
      }
    }
  }

  /**
   * PushServiceFactory.init has to run before getCloudPushService. register then starts device
   * registration, and DeviceRegisterCallback logs the outcome. After that the vendor channels and
   * the connection listener are set up.
   */
  private fun initEMAS(context: Context) {
    // 初始化阿里云推送SDK
    PushServiceFactory.init(PushInitConfig.Builder()
      .application(this)
      .appKey("YOUR_EMAS_APP_KEY")
      .appSecret("YOUR_EMAS_APP_SECRET")
      .build())
    val pushService: CloudPushService = PushServiceFactory.getCloudPushService()
    pushService.setLogLevel(2)
    pushService.register(this, DeviceRegisterCallback(pushService))

    // 注册各厂商辅助通道
    GcmRegister.register(
      context,
      "YOUR_FCM_SENDER_ID",
      "YOUR_FCM_APPLICATION_ID",
      "YOUR_FCM_PROJECT_ID",                      // 注册FCM平台生成的 project id
      "YOUR_FCM_API_KEY");                        // 注册FCM平台生成的 api key
    MiPushRegister.register(
      applicationContext,
      "YOUR_XIAOMI_APP_ID",
      "YOUR_XIAOMI_APP_KEY"
    );
    HonorRegister.register(this);
    HuaWeiRegister.register(this);
    VivoRegister.register(applicationContext)
    OppoRegister.register(
      applicationContext,
      "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
    PushServiceFactory.getPushControlService().setConnectionChangeListener(PushConnectionListener());

    // Channels exist only on API 26 and up. Recreating an existing channel ID leaves its
    // importance, sound and vibration unchanged, so edits here reach only installs without this
    // channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val channelId = "wirtshaus"
      val channel = NotificationChannel(
        channelId,
        "好事儿",
        NotificationManager.IMPORTANCE_HIGH
      ).apply {
        description = "好事儿的通知"
        enableLights(true)
        lightColor = Color.RED
        enableVibration(true)
        // Starts with a wait: off 100 ms, vibrate 200, off 300, vibrate 400, off 500, and so on
        // alternating.
        vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        // 通知声音使用 res/raw/reminder1
        val soundUri = Uri.parse("android.resource://${context.packageName}/raw/reminder1")
        setSound(
          soundUri,
          AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        )
      }
      manager.createNotificationChannel(channel)
    }
  }
}
