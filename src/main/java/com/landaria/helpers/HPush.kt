package com.landaria.helpers

import android.content.Context
import com.onesignal.OneSignal
import com.landaria.config.entities.AppConfig
import com.landaria.config.managers.MConfigSingletonBase
import com.landaria.global.App
import com.landaria.loginregister.HUser
import com.landaria.utils.UDebug
import com.landaria.utils.UString
import com.landaria.ws.entities.notifications.ENotificationItem
import com.landaria.ws.utils.UPersistent
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmMigrationNeededException
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object HPush{
    const val EXTRA_FROM_NOTIFICATION = "fromNotification"


    //tag for logging
    val TAG = UString.makeTag(this.javaClass)

    @JvmStatic
    fun init(context: Context) {


        //Register One Signal and enable pushes if have key
        if ("YOUR_ONESIGNAL_APP_ID".isNotEmpty()) {
            OneSignal.provideUserConsent(true)
            OneSignal.disablePush(false)
        }
        App.timings.addSplit("enable pushes ")

        //Set user authorized push tags
        val isLoggedIn = HUser.instance().isLoggedIn()
        HPush.setAuthorizeTag(context,isLoggedIn)
        App.timings.addSplit("send authorize and notification tags enabled ")

        // A failure reading the local config is only logged; the configuration tag is then not
        // sent.
        try {
            //get the config url from the local config file
            val configurationSelectionURL = MConfigSingletonBase.getLocalConfig(context).general.configurationSelectionURL
            App.timings.addSplit("Get local config to send configuration id ")
            // The configuration tag is sent only when a selection URL is present in the bundled
            // config.
            if (UString.stringExists(configurationSelectionURL)) {
                OneSignal.sendTag("configuration", AppConfig.instance().general.configurationId)
                App.timings.addSplit("send configuration id tag")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun clear(context: Context?, clearLibraries: Boolean){
        if(context == null) return
        if (!HUser.instance().isLoggedIn()) {
            //remove authorize and notification tag
            setAuthorizeTag(context, false)

            // Only tags that require login are reset, each sent as "off".
            val allLoginTags = AppConfig.instance().pushNotifications.tags.filter { it.requiresLogin }
            val allArgs = allLoginTags.map { Pair(it.id, false)}
            sendTags(allArgs,false)

            //clear any pending notifications
            OneSignal.clearOneSignalNotifications()
        }

        // Push is disabled whether or not the user is still logged in.
        OneSignal.disablePush(true)
    }

    /**
     * Deletes every stored ENotificationItem from the default Realm; a null context only logs and
     * returns.
     */
    fun clearAllPushItemsInDb(ctx: Context?){

        if (ctx == null){
            UDebug.log("ERROR :: Failed for clearAllPushItemsInDb because context was null")
            return
        }
        val config = RealmConfiguration.Builder().build()
        val realm: Realm = try {
            Realm.getInstance(config)
        } catch (e: RealmMigrationNeededException){
            // On a schema mismatch the whole default Realm file is deleted and reopened, dropping
            // all of its data, not just notifications.
            Realm.deleteRealm(config)
            Realm.getInstance(config)
        }
        // Realm allows deletes only inside a write transaction.
        realm.beginTransaction()

        val results = realm.where(ENotificationItem::class.java).findAll()
        results.deleteAllFromRealm()

        realm.commitTransaction()
        realm.close()
    }



    @JvmStatic
    @JvmOverloads
    fun sendTags(tags: List<Pair<String,Boolean>>, sendAllAsOff: Boolean = false)
    {
        val jsonTags = JSONObject()
        tags.forEach {
            // sendAllAsOff overrides every value, e.g. ("news", true) with sendAllAsOff = true
            // yields {"news":"off"}.
            val valueString = when (it.second && !sendAllAsOff) {
                true -> "on"
                else -> "off"
            }
            jsonTags.put(it.first,valueString)
        }
        // All tags go to OneSignal in one call.
        OneSignal.sendTags(jsonTags)
    }

    //------------------
    // Push Tags
    //------------------

    /**
     * Remove user-specific push notification tags which clears push subscription to username
     */
    private fun removeAuthorizeTag() {
        OneSignal.getTags { }
        OneSignal.deleteTag("username")
    }

    /**
     * The username tag is always removed first; then the external id is either handed to OneSignal
     * and stored, or removed and stored as an empty string.
     */
    private fun setAuthorizeTag(context: Context, isMlPluginLoggedIn: Boolean) {
        // remove user-specific push notification tag if it exists (to clear push subscription to username)
        removeAuthorizeTag()
        if (isMlPluginLoggedIn) {
            //hand off the external id to One Signal so push works
            OneSignal.setExternalUserId(
                    HUser.instance().getOneSignalUserIdentifierFromPref(context)
                )
            //store the external id that was handed off; it is reset to an empty string when logged out
            UPersistent.setString(context, HUser.instance().getOneSignalUserIdentifierFromPref(context)
                ?: "",
                    HUser.SHARED_PREF_EXTERNAL_USER_ID
                )

        } else {
            OneSignal.removeExternalUserId()
            UPersistent.setString(context,"",HUser.SHARED_PREF_EXTERNAL_USER_ID)
        }
    }
}
