// Stand-in for React Native's module annotations (React Native runtime: its JS engine and bridge are
// native Android libraries that can't load on this host).
package com.facebook.react.module.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class ReactModule(val name: String)
