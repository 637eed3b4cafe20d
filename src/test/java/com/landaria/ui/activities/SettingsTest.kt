/*
 * Drives the settings list that the fourth tab shows in a MainActivity from start(), along with
 * the push helpers behind it. The effects are checked in UPersistent, in the OneSignal tag store
 * and subscription, and in the intents the app starts. Compose nodes are found by visible text or
 * by test tag. Each action is followed by idle() so that queued main-thread work runs before the
 * assertions.
 */
package com.landaria.ui.activities

import android.content.Intent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.landaria.TestApp.*
import com.landaria.global.GlobalExceptionHandler
import com.landaria.helpers.HDeviceInfo
import com.landaria.helpers.HLibrariesWithPrivateData
import com.landaria.helpers.HPush
import com.landaria.loginregister.HUser
import com.landaria.ui.compose.fragments.settings.SettingsViewModel
import com.landaria.ui.compose.fragments.settings.ToggleItem
import com.landaria.ui.tabbar.TabItemType
import com.landaria.ws.utils.UPersistent
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * createEmptyComposeRule launches no activity. The activities come from start(), and the rule
     * only finds and drives their Compose nodes. The get: target puts the annotation on the
     * getter, where JUnit looks for rules.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = reset()

    private fun tag(key: String): String? {
        var v: String? = null
        // The OneSignal class under stubs calls the handler before getTags returns, so v is
        // already set when it is returned. optString gives null when the key was never sent.
        OneSignal.getTags { v = it.optString(key, null) }
        return v
    }

    private fun subscribed() = OneSignal.getDeviceState().isSubscribed

    /**
     * Taps the fourth tab (index 3) and idles, so its settings list is composed before any node is
     * searched.
     */
    private fun alerts(a: MainActivity) = a.also { it.hTabs.mTabs[3].tab_item.performClick(); idle() }

    private fun click(a: MainActivity, label: String) {
        alerts(a)
        // performScrollTo first brings entries lower in the list into view, so the click lands on
        // them.
        compose.onNodeWithText(label).performScrollTo().performClick()
        idle()
    }

    @Test
    fun switchesStoreTagsAndPush() {
        alerts(start(null))
        compose.onNodeWithText("News").assertExists()
        compose.onNodeWithText("Tips for new users").assertExists()
        listOf("receive_push_bool", "news", "orders").forEach { compose.onNodeWithTag(it).assertIsOn() }
        compose.onNodeWithTag("news").performClick()
        // With true as the default, this check passes only if false was actually stored under
        // tag_news.
        assertFalse(UPersistent.getBoolean(ctx, "tag_news", true))
        assertEquals("off", tag("news"))

        // Turning the master switch off must unsubscribe and disable the orders switch. Turning it
        // back on must restore both.
        compose.onNodeWithTag("receive_push_bool").performClick()
        assertFalse(subscribed())
        compose.onNodeWithTag("orders").assertIsNotEnabled()
        compose.onNodeWithTag("receive_push_bool").performClick()
        compose.onNodeWithTag("orders").assertIsEnabled()
        assertTrue(subscribed())
    }

    @Test
    fun menuItemsAct() {
        val a = start(null)
        click(a, "Help")
        assertEquals(TabItemType.LINKING, a.hTabs.currentSelectedTab)
        assertEquals("https://example.com/help",
            webView(a.findViewById(TabItemType.LINKING.tabContentFrameLayoutId)).url)

        click(a, "Our website")
        val i = shadowOf(ctx).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("https://www.example.org/", i.dataString)

        HUser.instance().setMlPluginIdentifier(ctx, "-1")
        click(a, "Log out")
        assertFalse(HUser.instance().isLoggedIn)
        assertTrue(a.isLoginModalShowing)

        click(a, "Reset configuration")
        assertEquals(LauncherActivity::class.java.name, shadowOf(ctx).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushAndLibraries() {
        HLibrariesWithPrivateData.initLibraries(ctx)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is GlobalExceptionHandler)
        assertTrue(subscribed())
        // With the second argument true, the tag is sent as off even though the pair says true.
        // Without that argument the same pair gives on.
        HPush.sendTags(listOf("news" to true), true)
        assertEquals("off", tag("news"))
        HPush.sendTags(listOf("news" to true))
        assertEquals("on", tag("news"))
        HPush.clear(ctx, true)
        assertEquals("off", tag("orders"))
        assertFalse(subscribed())

        HLibrariesWithPrivateData.initLibraries(ctx)
        assertTrue(subscribed())
        OneSignal.deleteTag("orders")
        HLibrariesWithPrivateData.clearLibraries(ctx)
        assertEquals("off", tag("orders"))
        assertFalse(subscribed())
    }

    @Test
    fun deviceInfoAndTagsToDelete() {
        HPush.init(ctx)
        val json = HDeviceInfo.DeviceInfo.getDeviceInfo()!!.toJsonString()
        assertTrue(json, json.contains("\"timeZone\"") && json.contains("\"pushToken\":null") && json.contains("\"pushSubscribed\":true"))
        // Only tags that exist remotely but have no ToggleItem are returned. Here news has one and
        // old has none, so the result is [old].
        assertEquals(listOf("old"), SettingsViewModel().identifyTagsToDelete(
            JSONObject("""{"news":"on","old":"on"}"""), listOf(ToggleItem("news", "News", true))))
        idle() // lets Compose send the snapshot changes before the looper is reset, or later tests never idle
    }
}
