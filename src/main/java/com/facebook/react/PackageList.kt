package com.facebook.react

import com.oblador.keychain.KeychainPackage

/**
 * React Native's autolinking generates this class in an app's build; this build has none, so the app
 * holds it. It lists the package of each linked native module.
 */
class PackageList(private val reactNativeHost: ReactNativeHost) {
    val packages: ArrayList<ReactPackage>
        get() = arrayListOf(KeychainPackage())
}
