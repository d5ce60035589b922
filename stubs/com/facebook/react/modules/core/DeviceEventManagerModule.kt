// Stand-in for React Native's DeviceEventManagerModule (React Native runtime: its JS engine and bridge
// are native Android libraries that can't load on this host). ReactContext.getJSModule logs each emit.
package com.facebook.react.modules.core

object DeviceEventManagerModule {
    interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
