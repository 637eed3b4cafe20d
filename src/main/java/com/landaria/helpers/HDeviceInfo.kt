/*
 * Gathers app, push and device details, fixed when HDeviceInfo is first loaded, except push
 * subscription, which is read on each access. DeviceInfo copies them into its fields once, when
 * its single instance is built, and turns them into JSON with Gson, so later OneSignal changes
 * never reach that instance.
 */
package com.landaria.helpers

import android.icu.util.TimeZone
import android.os.Build
import com.google.gson.GsonBuilder
import com.onesignal.OneSignal

object HDeviceInfo {
    const val appId = "com.example.storefront"
    const val appVersion = "1.100.6"
    const val platform = "android"
    const val deviceOs = "android"
    /**
     * Read once at object load; null when OneSignal has no device state at that moment.
     */
    val pushUserId: String? = OneSignal.getDeviceState()?.userId
    val pushToken: String? = OneSignal.getDeviceState()?.pushToken
    val pushSubscribed: Boolean
        get()= when( OneSignal.requiresUserPrivacyConsent()) {
        true -> false
        false -> OneSignal.getDeviceState()?.isSubscribed ?: false
    }
    val cpuArchitecture: String = System.getProperty("os.arch") ?: "unknown"
    val deviceModel: String = Build.MODEL
    val deviceManufacturer: String = Build.MANUFACTURER
    val deviceName: String = Build.DEVICE
    val deviceBrand: String = Build.BRAND
    val deviceOsVersion: String = Build.VERSION.RELEASE
    /**
     * The ICU TimeZone class needs API 24 (N); older devices get null.
     */
    val timeZone: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        TimeZone.getDefault().id
    else
        null
    class DeviceInfo private constructor() {
        companion object {
            private var instance: DeviceInfo? = null
            @JvmStatic
            fun getDeviceInfo(): DeviceInfo?
            {
                // Built on the first call and returned on every later call.
                if(instance == null)
                {
                    instance = DeviceInfo()
                }
                return instance
            }
        }
        /**
         * serializeNulls keeps null fields, such as timeZone on old devices, in the JSON as
         * explicit nulls.
         */
        fun toJsonString(): String = GsonBuilder().serializeNulls().create().toJson(this)

        var pushUserId = HDeviceInfo.pushUserId
        var pushToken = HDeviceInfo.pushToken
        var pushSubscribed = HDeviceInfo.pushSubscribed
        var platform = HDeviceInfo.platform
        var appId = HDeviceInfo.appId
        var appVersion = HDeviceInfo.appVersion
        var hardware = HDeviceInfo.cpuArchitecture
        var model = HDeviceInfo.deviceModel
        var manufacturer = HDeviceInfo.deviceManufacturer
        var name = HDeviceInfo.deviceName
        var brand = HDeviceInfo.deviceBrand
        var os = HDeviceInfo.deviceOs
        var osVersion = HDeviceInfo.deviceOsVersion
        var timeZone = HDeviceInfo.timeZone
    }
}
