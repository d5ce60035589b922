/*
 * Logs push channel connects and disconnects under the AliyunPush tag; the disconnect line shows
 * the error code and message, either of which may print as null.
 */
package com.fensabex.wirtshaus

import android.util.Log
import com.alibaba.sdk.android.push.PushControlService

class PushConnectionListener : PushControlService.ConnectionChangeListener {
  override fun onConnect() {
    Log.i("AliyunPush", "Aliyun Push connected")
  }

  override fun onDisconnect(errorCode: String?, msg: String?) {
    Log.i(
      "AliyunPush",
      "Aliyun Push disconnect, errorCode: $errorCode, msg: $msg"
    )
  }
}
