// Stand-in for Firebase Analytics' Kotlin extensions (com.google.firebase:firebase-analytics-ktx,
// not served by the registry): Firebase.analytics and logEvent with a parameter builder, over the
// real FirebaseAnalytics. Without a Firebase project (FirebaseApp.initializeApp found no options, so
// there is no default app) there is no analytics instance, and events are dropped.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics?
    get() = try {
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
    } catch (e: IllegalStateException) {
        null
    }

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }
}

fun FirebaseAnalytics?.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    this?.logEvent(name, ParametersBuilder().apply(block).bundle)
}
