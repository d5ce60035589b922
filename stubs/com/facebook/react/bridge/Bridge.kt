// Stand-in for React Native's bridge package (React Native runtime: its JS engine and bridge are native
// Android libraries that can't load on this host). Maps hold what was put into them.
package com.facebook.react.bridge

import android.content.Context

interface NativeModule {
    fun getName(): String
}

@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod

class ReactApplicationContext(context: Context) : ReactContext(context)

/** Holds the native modules of every package, found by class or by name. */
class CatalystInstance {
    private val modules = LinkedHashMap<String, NativeModule>()

    fun addModules(nativeModules: List<NativeModule>) {
        nativeModules.forEach { modules[it.getName()] = it }
    }

    fun getNativeModule(moduleName: String): NativeModule? = modules[moduleName]

    fun <T : NativeModule> getNativeModule(moduleInterface: Class<T>): T? =
        modules.values.firstOrNull { moduleInterface.isInstance(it) }?.let { moduleInterface.cast(it) }
}

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun getString(name: String): String?
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
    fun putMap(key: String, value: ReadableMap?)
}

class JavaOnlyMap : WritableMap {
    private val values = LinkedHashMap<String, Any?>()

    override fun hasKey(name: String): Boolean = values.containsKey(name)
    override fun getString(name: String): String? = values[name] as String?
    override fun putString(key: String, value: String?) { values[key] = value }
    override fun putMap(key: String, value: ReadableMap?) { values[key] = value }
    override fun toString(): String = values.toString()
}

object Arguments {
    /**
     * React Native's Arguments.createMap returns a WritableNativeMap backed by native code; this
     * stub returns a JavaOnlyMap, a plain Java map whose toString prints its entries.
     */
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()
}

interface Promise {
    fun resolve(data: Any?)
    fun reject(code: String, throwable: Throwable)
    fun reject(code: String?, message: String?)
    fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?)
    fun reject(code: String?, userInfo: WritableMap)
    fun reject(code: String?, message: String?, throwable: Throwable?)
    fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?)
    fun reject(code: String?, message: String?, userInfo: WritableMap)
    fun reject(throwable: Throwable?, userInfo: WritableMap?)
    fun reject(throwable: Throwable?)
    fun reject(message: String?)
}
