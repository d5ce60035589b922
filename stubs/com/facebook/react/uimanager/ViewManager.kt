// Stand-in for React Native's ViewManager (React Native runtime: its JS engine and bridge are native
// Android libraries that can't load on this host).
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
