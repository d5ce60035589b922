// Stand-in for React Native's defaults package (React Native runtime: its JS engine and bridge are
// native Android libraries that can't load on this host).
package com.facebook.react.defaults

import android.app.Application
import android.content.Context
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost

object DefaultNewArchitectureEntryPoint {
    // Nothing loads the New Architecture here, so Fabric stays off.
    val fabricEnabled: Boolean = false
}

open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    private val fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)

abstract class DefaultReactNativeHost(application: Application) : ReactNativeHost(application) {
    protected open val isNewArchEnabled: Boolean = false
    protected open val isHermesEnabled: Boolean = true
}

object DefaultReactHost {
    // The New Architecture's host, which the app leaves off: it has nothing to run here.
    fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
        object : ReactHost {}
}
