// Stand-in for the Aliyun EMAS push SDK's message (not served).
package com.alibaba.sdk.android.push.notification

class CPushMessage(val messageId: String?, val title: String?, val content: String?)
