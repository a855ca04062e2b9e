/*
 * Sends user identity, custom events and screen views to Firebase Analytics through the shared
 * instance held on BravonKit. Every call goes through `?.`, so while that instance is null each
 * call is skipped without error.
 */
package pt.talvenor.bravon.kit.domain.services.analytics

import android.app.Activity
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.BravonKit

object Analytics {
    fun setUserProperties(user: User?) {
        // A null user leaves the user ID and properties untouched. Collection is switched on only
        // after a non-null user's details have been written.
        if (user != null) {
            BravonKit.firebaseAnalytics?.setUserId(user._id)
            BravonKit.firebaseAnalytics?.setUserProperty("FirstName", user.firstName)
            BravonKit.firebaseAnalytics?.setUserProperty("LastName", user.lastName)
            BravonKit.firebaseAnalytics?.setUserProperty("Name", user.username)
            BravonKit.firebaseAnalytics?.setUserProperty("Email", user.email)
            BravonKit.firebaseAnalytics?.setAnalyticsCollectionEnabled(true)
        }
    }

    /**
     * k1 and p1 are always sent. Each later pair is added only when both its key and its value are
     * non-null; for example, k2 = "plan" with p2 = null drops that pair.
     */
    fun logEventAsString(
        eventName: String,
        k1: String,
        p1: String,
        k2: String? = null,
        p2: String? = null,
        k3: String? = null,
        p3: String? = null,
        k4: String? = null,
        p4: String? = null
    ) {
        val params = Bundle()
        params.putString(k1, p1)
        if (k2 != null && p2 != null)
            params.putString(k2, p2)
        if (k3 != null && p3 != null)
            params.putString(k3, p3)
        if (k4 != null && p4 != null)
            params.putString(k4, p4)
        BravonKit.firebaseAnalytics?.logEvent(eventName, params)
    }

    fun trackScreens(activity: Activity, screenName: String) {
        // A null third argument means no screen class override is given.
        BravonKit.firebaseAnalytics?.setCurrentScreen(activity, screenName, null)
    }
}
