/*
 * A React Native module that passes messages by action name. JavaScript calls sendToNative. The
 * handler registered for that action runs, and if the data names a "_callback" action, the result
 * is emitted back as an "SBTNativeBridgeEvent" with action and data fields. Handlers must be
 * registered before JavaScript sends the action.
 */
package com.fensabex.wirtshaus

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule

@ReactModule(name = SBTNativeBridge.NAME)
class SBTNativeBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "SBTNativeBridge"
    }

    override fun getName(): String = NAME

    /**
     * Holds one handler per action name; calling registerHandler again for the same name replaces
     * the earlier one.
     */
    private val handlers = mutableMapOf<String, (ReadableMap?) -> Any?>()

    @ReactMethod
    fun sendToNative(action: String, data: ReadableMap?) {
        // An unregistered action yields null here, yet a callback is still sent back with null
        // data.
        val returnedData = handlers[action]?.invoke(data)
        // Send the handler's result back to JS when the caller named a callback action
        if (data?.hasKey("_callback") == true) {
            // A result that is not a ReadableMap, such as null, is sent back as null data.
            data.getString("_callback")?.let { value ->
                sendToJS(value, returnedData as? ReadableMap)
            }
        }
    }

    fun sendToJS(action: String, data: ReadableMap?) {
        val event = Arguments.createMap()
        event.putString("action", action)
        // The event has this shape: {action, data}.
        event.putMap("data", data)
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("SBTNativeBridgeEvent", event)
    }

    fun registerHandler(action: String, handler: (ReadableMap?) -> Any?) {
        handlers[action] = handler
    }

    /**
     * Both listener methods are empty; they exist so the JavaScript event emitter can call them
     * while subscribing.
     */
    @ReactMethod
    fun addListener(eventName: String?) {

    }

    @ReactMethod
    fun removeListeners(count: Int?) {

    }
}
