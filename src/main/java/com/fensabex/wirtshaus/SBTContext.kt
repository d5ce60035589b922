/*
 * Holds process-wide native state: the React context, the API base URL and the API token. The
 * refresh methods read through the stored context, so setReactContext must be called first.
 * Without a context, refreshBaseUrl falls back to the default URL and refreshApiToken does
 * nothing. SBTNetwork reads baseUrl and apiToken again for every request it builds.
 */
package com.fensabex.wirtshaus

import android.content.Context
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.oblador.keychain.KeychainModule

object SBTContext {
    /**
     * Nullable; it stays null until setReactContext supplies a context, and the refresh methods
     * check it each time.
     */
    private var reactContext: ReactContext? = null
    val baseUrl: String
        get() {
            return currentBaseUrl
        }

    private var currentBaseUrl: String = "https://app.backend.example/api"

    fun setReactContext(reactContext: ReactContext?) {
        this.reactContext = reactContext
    }

    fun setBaseUrl(baseUrl: String?) {
        // A null or empty input resets to the default, so "" and null both give the default URL
        // rather than a blank base.
        currentBaseUrl = if (baseUrl.isNullOrEmpty()) "https://app.backend.example/api" else baseUrl
        Log.i("SBTContext", "Set baseUrl " + currentBaseUrl + " (Input \"" + baseUrl + "\")")
    }

    fun refreshBaseUrl() {
        // With no stored context, or no stored value, the argument becomes null or the default,
        // and the URL is set to the default.
        setBaseUrl(
            reactContext
                ?.getSharedPreferences("group.com.fensabex.wirtshaus", Context.MODE_PRIVATE)
                ?.getString("baseUrl", "https://app.backend.example/api")
        )
    }

    /**
     * Written only by the promise in refreshApiToken, so it may still be null when the first
     * requests are built.
     */
    var apiToken: String? = null
        private set

    fun refreshApiToken() {
        val promise = object : Promise {
            override fun resolve(data: Any?) {
                // Any resolved value that is not a WritableMap, or that has no "password" entry,
                // leaves the token null.
                apiToken = (data as? WritableMap)?.getString("password")
                Log.d("SBTContext", "Set token")
            }

            // Only this reject overload clears the token; every other overload keeps the previous
            // token.
            override fun reject(code: String, throwable: Throwable) {
                apiToken = null
            }

            override fun reject(code: String?, message: String?) {
            }

            override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) {
            }

            override fun reject(code: String?, userInfo: WritableMap) {
            }

            override fun reject(code: String?, message: String?, throwable: Throwable?) {
            }

            override fun reject(
                code: String?,
                message: String?,
                throwable: Throwable?,
                userInfo: WritableMap?
            ) {
            }

            override fun reject(code: String?, message: String?, userInfo: WritableMap) {
            }

            override fun reject(throwable: Throwable?, userInfo: WritableMap?) {
            }

            override fun reject(throwable: Throwable?) {
            }

            override fun reject(message: String?) {
            }
        }

        // If there is no context or no "RNKeychainManager" module, no call is made and apiToken
        // keeps its current value.
        reactContext?.catalystInstance
            ?.getNativeModule("RNKeychainManager")
            ?.let {
                val map = Arguments.createMap()
                map.putString("accessGroup", "com.fensabex.wirtshaus")
                val authenticationPrompt = Arguments.createMap()
                authenticationPrompt.run {
                    putString("cancel", "Cancel")
                    putString("title", "Authenticate to retrieve secret")
                }
                map.putMap("authenticationPrompt", authenticationPrompt)
                (it as KeychainModule).getGenericPasswordForOptions(map, promise)
            }
    }
}
