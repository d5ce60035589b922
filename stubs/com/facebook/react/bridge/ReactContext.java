// Stand-in for React Native's ReactContext (React Native runtime: its JS engine and bridge are native
// Android libraries that can't load on this host). A JS module call has no JavaScript to reach: it is
// logged with its arguments.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ReactContext extends ContextWrapper {
  private final CatalystInstance mCatalystInstance = new CatalystInstance();
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public CatalystInstance getCatalystInstance() {
    return mCatalystInstance;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    return mCatalystInstance.getNativeModule(moduleInterface);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          Log.i("ReactNative", jsInterface.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
          return null;
        }));
  }
}
