// Stand-in for react-native-keychain's native module, which stands for the device keystore. It keeps
// the credentials in the SharedPreferences file "RN_KEYCHAIN" under the keys "username" and "password",
// where the app's JavaScript side would have stored them.
package com.oblador.keychain

import android.content.Context
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ViewManager

class KeychainModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "RNKeychainManager"

    /** Resolves {username, password}, or false when nothing is stored. */
    @ReactMethod
    fun getGenericPasswordForOptions(options: ReadableMap?, promise: Promise) {
        val prefs = reactApplicationContext.getSharedPreferences("RN_KEYCHAIN", Context.MODE_PRIVATE)
        val password = prefs.getString("password", null) ?: return promise.resolve(false)
        val credentials = Arguments.createMap()
        credentials.putString("username", prefs.getString("username", null))
        credentials.putString("password", password)
        promise.resolve(credentials)
    }
}

class KeychainPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(KeychainModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
