/*
 * Sets up and tears down third-party libraries. initLibraries installs a global crash handler
 * wrapping the previous default, starts Firebase, analytics and push, then deletes stored push
 * items, logging a timing split after each step. clearLibraries resets analytics only when
 * configured to, then hands push cleanup to HPush.
 */
package com.landaria.helpers

import android.content.Context
import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal
import com.landaria.config.entities.AppConfig
import com.landaria.global.App
import com.landaria.global.GlobalExceptionHandler
import com.landaria.push.NotificationOpenedHandler
import kotlin.jvm.JvmStatic

object HLibrariesWithPrivateData {

    @JvmStatic
    fun configureOneSignal(context: Context?) {
        // The non-null assertion throws if context is null.
        OneSignal.initWithContext(context!!)
        OneSignal.setNotificationOpenedHandler(NotificationOpenedHandler(context))
        if ("YOUR_ONESIGNAL_APP_ID".isEmpty()) {
            return
        }
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
    }

    @JvmStatic
    fun promptPushNotifications() {
        if ("YOUR_ONESIGNAL_APP_ID".isEmpty() && !AppConfig.instance().notificationSequence.enableNotificationSequence) {
            return
        } else {
            OneSignal.promptForPushNotifications()
        }
    }

    @JvmStatic
    fun initLibraries(context: Context?) {
        // Captured before it is replaced so GlobalExceptionHandler receives the handler that was
        // in place.
        val defaultExceptionHandler =
            Thread.getDefaultUncaughtExceptionHandler()

        //App global
        Thread.setDefaultUncaughtExceptionHandler(
            GlobalExceptionHandler(App.get(), defaultExceptionHandler))

        //Initialize FirebaseCore
        FirebaseApp.initializeApp(context!!)
        App.timings.addSplit("initialize Crashlytics ")

        HAnalytics.instance().initialSetup(App.get())
        App.timings.addSplit("initialize Analytics ")

        HPush.init(context)
        HPush.clearAllPushItemsInDb(context)
        App.timings.addSplit("Clear the cached list of push notifications ")
        App.timings.dumpToLog()
    }

    @JvmStatic
    fun clearLibraries(context: Context?) {
        // This flag gates the analytics reset and is passed on to HPush.clear; stored push items
        // are deleted either way.
        val clearOnLogout = AppConfig.instance().login.clearLibrariesOnLogout
        if (clearOnLogout)
        {
            HAnalytics.instance().clear(context)
        }
        HPush.clear(context,clearOnLogout)
        HPush.clearAllPushItemsInDb(context)
    }
}
