/*
 * Backs the settings screen. It builds a list of on/off toggles and keeps it in Compose state: the
 * push-notification master switch comes first, then one toggle per configured push tag, then an
 * optional local-notification-sequence toggle. Each toggle's value is saved through UPersistent
 * and sent to the push helper as tags. On construction it also asks OneSignal for the tags already
 * stored on the server and deletes any that match no toggle. Menu-item clicks are routed to in-app
 * links, external browser intents, a config reset or logout.
 */
package com.landaria.ui.compose.fragments.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.onesignal.OneSignal
import com.landaria.R
import com.landaria.config.entities.AppConfig
import com.landaria.config.entities.ConfSettingsMenu
import com.landaria.config.entities.ConfSettingsMenuItem
import com.landaria.config.entities.SettingsMenuType
import com.landaria.global.App
import com.landaria.helpers.HPush
import com.landaria.loginregister.HUser
import com.landaria.loginregister.ILoginStateChanged
import com.landaria.loginregister.MLogin
import com.landaria.webview.cookies.HCookies
import com.landaria.ws.utils.UPersistent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * Construction calls initSettings with the application context. App.get() must be non-null by
 * then, or the !! throws.
 */
class SettingsViewModel : ViewModel() {

    /**
     * The push master switch's value is mirrored here as a StateFlow, next to the switchState
     * list, so observers can react to that one flag alone.
     */
    private val _uiState = MutableStateFlow(SettingUiState())
    val uiState: StateFlow<SettingUiState> = _uiState.asStateFlow()

    val settingsMenuConfig: ConfSettingsMenu = AppConfig.instance().settingsMenu

    /**
     * The order is a rule that togglesStateToPair depends on: index 0 is always the push master
     * switch, and tag toggles follow it.
     */
    var switchState by mutableStateOf<List<ToggleItem>>(emptyList())
        private set

    init {
        initSettings(App.get()!!.applicationContext)
    }

    private fun initSettings(context: Context) {

        // The first call on a fresh install writes the default (true) and starts push through
        // setPushesEnabled, so the stored flag exists from then on.
        val isPushEnabled = isPushesEnabled(context)
        _uiState.value = SettingUiState(isPushEnabled)

        val receivePushNotifications =
            ToggleItem(SHARED_PREF_RECEIVE_PUSH_BOOL,
            context.getString(R.string.receive_push_notifications), isPushEnabled)

        val tags = getInitialStatesOfToggleItemsForTags(context)

        switchState = listOf(receivePushNotifications) + tags
        // The current tag states are sent on every screen load, not only when a switch changes.
        sendTags(togglesStateToPair(this.switchState))
        // This copy is a snapshot for the asynchronous OneSignal callback. Toggles changed before
        // the callback runs do not affect which server tags are deleted.
        val switchStateList  = switchState.toList()

        OneSignal.getTags(object : OneSignal.OSGetTagsHandler {
            override fun tagsAvailable(receivedTags: JSONObject?) {
                // Remove tags on the server that no longer match any toggle
                try {
                    if (receivedTags != null) {
                        val tagsToDelete = identifyTagsToDelete(receivedTags, switchStateList)
                        deleteTags(tagsToDelete)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Returns each server tag key that equals no toggle id. For example, server keys {sports, old}
     * against toggles [receive_push_bool, sports] gives [old]. The push master id is in the list,
     * so a server key with that name is kept.
     */
    fun identifyTagsToDelete(receivedTags: JSONObject, switchState: List<ToggleItem>): List<String> {
        val keysToDelete = mutableListOf<String>()

        receivedTags.keys().forEach { key ->
            if (switchState.none { it.id == key }) {
                keysToDelete.add(key)
            }
        }

        return keysToDelete
    }

    fun deleteTags(tagsToDelete: List<String>) {
        if (tagsToDelete.isNotEmpty()) {
            tagsToDelete.forEach { key ->
                OneSignal.deleteTag(key)
            }
        }
    }

    /**
     * Drops the first element (the push master switch), so only tag toggles become pairs. For
     * example, [push, a=true, b=false] gives [(a,true),(b,false)]. The local-sequence toggle, when
     * present, is included as a tag. The slice end comes from the switchState property, not from
     * the parameter.
     */
    private fun togglesStateToPair(switches: List<ToggleItem>): List<Pair<String, Boolean>> {
        return switches.slice(1 until switchState.size).map { it.id to it.isChecked }
    }

    /**
     * Rebuilds the list with the one matching id flipped, because assigning a new list is what
     * triggers Compose recomposition. An id that matches nothing leaves every item unchanged.
     */
    fun onSwitchChanged(context: Context, checked: Boolean, id: String) {
        switchState = switchState.map {

            if (it.id == id) {

                // Store boolean if Local_Notification_Sequence_Toggle_Label is toggled
                if (it.id == "Local_Notification_Sequence_Toggle_Label") {
                    UPersistent.setBoolean(context,checked , "switchForLocalNotifications")
                }
                it.copy(isChecked = checked)

            } else {
                it
            }

        }

        // The master switch does not resend tags. It persists the flag and starts or clears push
        // instead. Any other toggle is saved under its prefixed key, and then the full tag list is
        // resent.
        if (id == SHARED_PREF_RECEIVE_PUSH_BOOL) {
            _uiState.value = _uiState.value.copy(checked)
            setPushesEnabled(context, checked)

            // Save boolean if Receive Push Notification is toggled
            UPersistent.setBoolean(context,checked , "switchForAllNotifications")
        } else {
            saveToggleState(context, id, checked)
            sendTags(togglesStateToPair(this.switchState))
        }
    }

    fun onSettingsMenuItemClicked(
        context: Context,
        item: ConfSettingsMenuItem,
        loginStateChangedCallback: ILoginStateChanged? = null,
        openLink: ((String) -> Boolean)? = null,
        resetMulticonfig: (() -> Unit)? = null
    ) {
        when (item.type) {
            SettingsMenuType.INTERNAL -> openLink?.invoke(item.link)
            SettingsMenuType.EXTERNAL -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.link)))
            // Does nothing when no reset callback is given. Otherwise, a logged-in user is logged
            // out first, without a login-state callback, and only then is the config reset.
            SettingsMenuType.RESET_CONFIG ->
                resetMulticonfig?.let {
                    if (HUser.instance().isLoggedIn) {
                        onLogout(context)
                    }
                    resetMulticonfig()
                }
            SettingsMenuType.LOGOUT -> onLogout(context, loginStateChangedCallback)
            else -> {}
        }
    }

    /**
     * Every tag toggle defaults to on when nothing is stored yet. The local-sequence toggle is
     * added only when the config enables both the toggle and the sequence.
     */
    private fun getInitialStatesOfToggleItemsForTags(context: Context): MutableList<ToggleItem> {
        val tags = AppConfig.instance().pushNotifications.tags

        val tagItems = tags.map { tag ->
            ToggleItem(tag.id, tag.label, getToggleState(context, tag.id))
        }.toMutableList()
        val notificationSequence = AppConfig.instance().notificationSequence

        if (notificationSequence.notificationSequenceToggle) {
            if (notificationSequence.enableNotificationSequence) {

                val localPushNotifications =
                    ToggleItem(
                        "Local_Notification_Sequence_Toggle_Label",
                        notificationSequence.notificationSequenceToggleLabel,
                        getToggleState(context, "Local_Notification_Sequence_Toggle_Label")
                    )
                tagItems.add(localPushNotifications)

                // On screen load store boolean if Local_Notification_Sequence_Toggle_Label is toggled
                UPersistent.setBoolean(
                    context,
                    getToggleState(context, "Local_Notification_Sequence_Toggle_Label"),
                    "switchForLocalNotifications"
                )
                // On screen load Store boolean if Receive Push Notification is toggled
                UPersistent.setBoolean(
                    context,
                    isPushesEnabled(context),
                    "switchForAllNotifications"
                )
            }
        }

        return tagItems

    }

    companion object {
        const val appVersion = "1.100.6"
        /**
         * Read once, when the companion object is first used. Later config changes are not
         * reflected.
         */
        val shouldShowPoweredByMobiloud = AppConfig.instance().general.poweredByMobiLoud == true

        private const val SHARED_PREF_RECEIVE_PUSH_BOOL = "receive_push_bool"
        private const val SHARED_PREF_TAG_PREFIX = "tag_"

        private const val DEFAULT_RECEIVE_PUSH = true

        private fun isPushesEnabled(context: Context): Boolean {
            if (!UPersistent.contains(context, SHARED_PREF_RECEIVE_PUSH_BOOL)) {
                setPushesEnabled(context, DEFAULT_RECEIVE_PUSH)
                return DEFAULT_RECEIVE_PUSH
            } else {
                return UPersistent.getBoolean(context, SHARED_PREF_RECEIVE_PUSH_BOOL)
            }
        }

        /**
         * Saving the flag comes before starting or clearing push.
         */
        private fun setPushesEnabled(context: Context, checked: Boolean) {
            UPersistent.setBoolean(context, checked, SHARED_PREF_RECEIVE_PUSH_BOOL)
            if (checked) {
                HPush.init(context)
            } else {
                HPush.clear(context, true)
            }
        }

        private fun sendTags(tagsState: List<Pair<String, Boolean>>) {
            HPush.sendTags(tagsState)
        }

        /**
         * The order is: override logout through MLogin, then purge the local user, then clear all
         * web cookies.
         */
        private fun onLogout(context: Context, loginStateChangedCallback: ILoginStateChanged? = null) {
            MLogin.performOverrideLogout(context, loginStateChangedCallback)
            HUser.instance().purge(context)
            HCookies.clearAll()
        }

        // Function to save toggle state in SharedPreferences
        private fun saveToggleState(context: Context, id: String, checked: Boolean) {
            // Tag toggles are stored under "tag_" plus the id, while the master switch uses its
            // own unprefixed key. This keeps a tag whose id equals "receive_push_bool" from
            // overwriting the master flag.
            UPersistent.setBoolean(context,checked , SHARED_PREF_TAG_PREFIX + id)
        }

        // Function to load toggle state from SharedPreferences
        private fun getToggleState(context: Context, id: String): Boolean {
            return UPersistent.getBoolean(context, SHARED_PREF_TAG_PREFIX + id, true)
        }

    }
}
