/*
 * Forwards analytics events to Firebase Analytics, logging each one at debug level and passing
 * every parameter value as its string form.
 */
package com.obmenia.waiverforever.app

import analytics.Analytics
import app.log.LogUtil
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

class FirebaseTracker : Analytics.Tracker {
  override fun track(event: String?, values: Map<String, Any?>?) {
    if (event == null) {
      return
    }
    LogUtil.debugFormat("WF-Track", "[report] event: %s, values: %s", event, values)
    Firebase.analytics.logEvent(event) {
      // A null value is sent as the string "null".
      values?.forEach { (k, v) -> param(k, "$v") }
    }
  }
}
