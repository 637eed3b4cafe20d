/*
 * Tests switching between configurations. A served configuration is selected, cached and applied
 * through a relaunch; a reset brings back the bundled one; and a failed fetch leaves everything as
 * it was. The file also checks how AppConfig.parse fills in missing regex rules and login methods.
 */
package com.landaria.ui.activities;

import static com.landaria.TestApp.*;
import static com.landaria.config.entities.ConfLogin.LoginMethod.*;
import static com.landaria.config.entities.ConfTabItem.JsonTabItemType.ALERTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.landaria.config.entities.*;
import com.landaria.ui.config.managers.MConfigSingleton;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static String first() {
        return AppConfig.instance().tab.items.get(0).url;
    }

    private static String started() {
        // Reads and removes the next activity the application started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static MainActivity select(int status, String id) throws Exception {
        // The selection url points at a local server that answers every path with a one-tab
        // configuration, so any id works and only the status decides success or failure.
        config("general.configurationSelectionURL", url(serve(status, "application/json",
                "{\"tab\":{\"items\":[{\"url\":\"https://demo.example.com/\"}]}}"), "/configs/"));
        MainActivity a = start(null);
        a.onConfigurationSelected(id);
        return a;
    }

    @Test
    public void selectsServedConfigurationAndResets() throws Exception {
        MainActivity a = select(200, "demo");
        // Selection completes asynchronously; on success the activity finishes and
        // LauncherActivity is started.
        await(a::isFinishing);
        assertEquals(LauncherActivity.class.getName(), started());
        // The served configuration is now the cached file, and its tab url is the one in use.
        assertTrue(MConfigSingleton.readCachedFile(a).contains("demo."));
        assertEquals("https://demo.example.com/", first());

        // A reset relaunches through LauncherActivity without waiting and restores the bundled
        // first tab url.
        a.onConfigurationReset();
        assertEquals(LauncherActivity.class.getName(), started());
        assertEquals("https://example.com/", first());
    }

    @Test
    public void failedSelectionChangesNothing() throws Exception {
        MainActivity a = select(404, "gone");
        // A failed fetch is reported with a toast, which is what the test waits for.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("https://example.com/", first());
        assertFalse(a.isFinishing());
    }

    @Test
    public void parsesRules() {
        AppConfig c = AppConfig.parse("{\"tab\":{\"items\":[{},{\"urlRegexPattern\":\"a+\"}]},"
                + "\"regexIE\":{\"rules\":[{}]},\"login\":{\"loginMethod\":\"cookie_name\"}}");
        // A missing urlRegexPattern compiles to an empty pattern rather than null, while a missing
        // rule regex stays null.
        assertEquals("", c.tab.items.get(0).urlRegexPattern.pattern());
        assertTrue(c.tab.items.get(1).urlRegexPattern.matcher("aa").matches());
        assertNull(c.regexIE.rules.get(0).regexPattern);
        assertTrue(ALERTS.isType("alerts"));
        assertFalse(ALERTS.isType("web"));
        assertEquals(COOKIE_NAME, c.login.getLoginMethod());
        assertEquals(DEFAULT, new ConfLogin().getLoginMethod());
        // An unknown method name falls back to DEFAULT.
        c.login.loginMethod = "x";
        assertEquals(DEFAULT, c.login.getLoginMethod());
    }
}
