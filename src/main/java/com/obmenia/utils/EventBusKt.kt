/*
 * Extension helpers that post non-null values to the EventBus singleton and serialize any value to
 * JSON through JsonParser.
 */
package com.obmenia.utils

import app.ui.EventBus
import app.ui.JsonParser

fun Any?.postEvent() {
  if (this == null) return
  EventBus.getInstance().post(this)
}

@JvmName("postEventOf")
fun postEvent(event: Any?) = event.postEvent()

fun Any?.toJson(): String? {
  return JsonParser.toJson(this)
}
