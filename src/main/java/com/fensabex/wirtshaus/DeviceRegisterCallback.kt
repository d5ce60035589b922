/*
 * Logs the push service's device ID when registration succeeds, or only the error code on failure;
 * other callback arguments go unused.
 */
package com.fensabex.wirtshaus

import android.util.Log
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback

class DeviceRegisterCallback(private val pushService: CloudPushService) : CommonCallback {
  override fun onSuccess(responseInfo: String) {
    Log.i("Success", pushService.deviceId);
  }
  override fun onFailed(errorCode: String, errorMessage: String) {
    Log.i("Error:", errorCode);
  }
}
