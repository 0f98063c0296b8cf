/*
 * Keeps a synchronized, insertion-ordered list of activities. Callers add and remove activities,
 * and null arguments are ignored. The top activity is the most recently added one that is still in
 * the list.
 */
package com.obmenia.waiverforever.utils

import android.app.Activity

object ActivityStack {
    @JvmField val instance = this
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity?) {
        activity ?: return

        synchronized(activities) {
            activities.add(activity)
        }
    }

    val topActivity: Activity?
        get() = synchronized(activities) {
            activities.lastOrNull()
        }

    fun removeActivity(activity: Activity?) {
        activity ?: return

        synchronized(activities) {
            activities.remove(activity)
        }
    }

    val activityCount: Int
        get() = activities.size
}
