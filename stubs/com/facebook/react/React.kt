// Stand-in for React Native's host classes (React Native runtime: its JS engine and bridge are native
// Android libraries that can't load on this host). No JavaScript runs: the instance manager makes the
// React context and the packages' native modules, as the real bridge does once its JS is up.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ViewManager

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost
}

interface ReactHost

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

interface ReactInstanceEventListener {
    fun onReactContextInitialized(context: ReactContext)
}

abstract class ReactNativeHost(private val application: Application) {
    val reactInstanceManager: ReactInstanceManager by lazy {
        ReactInstanceManager(application, getPackages())
    }

    protected abstract fun getPackages(): List<ReactPackage>

    protected abstract fun getJSMainModuleName(): String

    abstract fun getUseDeveloperSupport(): Boolean
}

class ReactInstanceManager(
    private val application: Application,
    private val packages: List<ReactPackage>
) {
    private val listeners = mutableListOf<ReactInstanceEventListener>()

    var currentReactContext: ReactContext? = null
        private set

    fun addReactInstanceEventListener(listener: ReactInstanceEventListener) {
        listeners.add(listener)
    }

    fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) {
        listeners.remove(listener)
    }

    /**
     * The real bridge comes up in the background; here the context comes on the main looper's next turn.
     */
    fun createReactContextInBackground(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            val context = ReactApplicationContext(application)
            context.catalystInstance.addModules(packages.flatMap { it.createNativeModules(context) })
            context.onHostResume(activity)
            currentReactContext = context
            listeners.forEach { it.onReactContextInitialized(context) }
        }
    }
}

open class ReactActivityDelegate(
    private val activity: ReactActivity,
    private val mainComponentName: String?
) {
    val reactInstanceManager: ReactInstanceManager
        get() = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager

    open fun onCreate(savedInstanceState: Bundle?) {
        // The root view stays empty: no JavaScript renders the component into it here.
        activity.setContentView(FrameLayout(activity))
        Log.i("ReactNative", "Running \"$mainComponentName\"")
        reactInstanceManager.createReactContextInBackground(activity)
    }
}
