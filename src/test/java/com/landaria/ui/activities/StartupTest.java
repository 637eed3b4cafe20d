/*
 * Checks startup of MainActivity from the reset() state, with configuration switches set by
 * config(). It covers which tabs load, when the splash goes away, the login and welcome modals,
 * login from a remote server's answer, and the progress callbacks of SplashscreenFragment inside a
 * bare host activity. Whether GlobalExceptionHandler is installed serves as the sign that the
 * libraries were initialised.
 */
package com.landaria.ui.activities;

import static com.landaria.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.landaria.R;
import com.landaria.cache.HRemoteImageCache;
import com.landaria.global.GlobalExceptionHandler;
import com.landaria.loginregister.HUser;
import com.landaria.ui.fragments.SplashscreenFragment;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.utils.UMisc;
import com.landaria.welcome_screen.MWelcomeScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        reset();
        // The default handler is process-wide. One left over from an earlier test would make the
        // GlobalExceptionHandler checks pass or fail regardless of this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Returns null while the tab has not loaded a page. The splash test relies on that to show
     * that tab index 2 is not preloaded.
     */
    private static String loaded(MainActivity activity, int tab) {
        return activity.getTab(tab).getUrlForWebView();
    }

    private static boolean splashShowing(MainActivity activity) {
        return activity.findViewById(R.id.splashscreen_frag_container).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launcherStartsTabsReleasesSplashAndInitsLibraries() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // MainActivity gets the intent that LauncherActivity started, as in a real launch.
        MainActivity activity = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("https://example.com/", loaded(activity, 0));
        assertEquals("https://example.com/shop", loaded(activity, 1));
        assertEquals("https://example.com/blog", loaded(activity, 2));
        assertFalse(splashShowing(activity));
        assertFalse(activity.isLoginModalShowing());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof GlobalExceptionHandler);
        // The cached icon file is named by the md5 of the asset url. The test waits until the file
        // exists rather than checking at once.
        String icon = "file:///android_asset/icons/home.png";
        await(() -> HRemoteImageCache.getIconFilePath(activity, UMisc.md5(icon)).exists());
    }

    @Test
    public void splashWaitsForPagesAndIcons() throws Exception {
        config("navigation.waitForContentToBeLoaded", true);
        MainActivity activity = start(null);
        assertTrue(splashShowing(activity));
        assertNull("not preloaded", loaded(activity, 2));

        // Reporting progress 100 from the WebViews of tabs 0 and 1 marks their pages as finished.
        // Only after that must the splash go away and tab 2 start loading.
        for (int tab = 0; tab < 2; tab++) {
            WebView webView = webView(activity.getTab(tab).getView());
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        }
        await(() -> !splashShowing(activity));
        assertEquals("loaded once released", "https://example.com/blog", loaded(activity, 2));
    }

    @Test
    public void loginOnStartShowsModalInsteadOfTabs() throws Exception {
        config("login.showLoginOnStart", true);
        MainActivity activity = start(null);
        assertTrue(activity.isLoginModalShowing());
        assertNull(loaded(activity, 0));
        assertFalse(splashShowing(activity));
    }

    @Test
    public void welcomeScreenShowsUntilConfirmedAndDefersLibraries() throws Exception {
        config("welcomeScreen.isEnabled", true);
        MainActivity activity = start(null);
        assertTrue(activity.welcomeScreenModal.isShowing());
        // While the welcome screen shows, the handler is not installed, so the libraries wait for
        // the user's confirmation. Confirming also turns the modal off for later starts.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof GlobalExceptionHandler);
        text(activity, "Get started").performClick();
        assertFalse(activity.welcomeScreenModal.isShowing());
        assertFalse(MWelcomeScreen.instance().isModalEnabled(activity));
    }

    @Test
    public void loginHeaderOfRemoteServerLogsIn() throws Exception {
        // The server's answer carries ml_username with the value jane. The test expects that name
        // to log the user in and to become the OneSignal identifier.
        HttpServer server = serve(200, "text/html", "", "ml_username", "jane");
        config("general.isMlPluginAvailable", true, "general.remoteServerRootURL", url(server, "/"));
        MainActivity activity = start(null);
        await(() -> activity.getHTabs() != null);
        assertTrue(HUser.instance().isLoggedIn());
        assertEquals("jane", HUser.instance().getOneSignalUserIdentifierFromPref(activity));
        server.stop(0);
    }

    @Test
    public void failingLoginHeaderRequestStillStarts() throws Exception {
        // A 500 answer must leave the user logged out, but it must not stop the first tab from
        // loading.
        HttpServer server = serve(500, "text/html", "");
        config("general.isMlPluginAvailable", true, "general.remoteServerRootURL", url(server, "/"));
        MainActivity activity = start(null);
        await(() -> activity.getHTabs() != null);
        assertFalse(HUser.instance().isLoggedIn());
        assertEquals("https://example.com/", loaded(activity, 0));
        server.stop(0);
    }

    @Test
    public void cookieLoginMethodWithPluginStillStarts() throws Exception {
        HttpServer server = serve(200, "text/html", "");
        config("general.isMlPluginAvailable", true, "general.remoteServerRootURL", url(server, "/"), "login.loginMethod", "cookie_name");
        MainActivity activity = start(null);
        assertEquals("https://example.com/", loaded(activity, 0));
        server.stop(0);
    }

    /**
     * A bare activity that implements ISplashscreenCommunicator, so a SplashscreenFragment can be
     * attached without MainActivity. It only counts onProgressBarFinished calls.
     */
    public static class Host extends FragmentActivity implements ISplashscreenCommunicator {
        int finished;

        @Override
        public void onProgressBarFinished() {
            finished++;
        }

        @Override
        public void onConfigSingletonSetupFinished(boolean hasConfigChanges) {
        }

        @Override
        public void onSplashscreenFlowFinished() {
        }

        @Override
        public void onMultiConfiguration(String title) {
        }
    }

    @Test
    public void splashCallsBackOnceAt100AndNotWhenFinishedImmediately() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SplashscreenFragment splash = new SplashscreenFragment();
        // commitNow attaches the fragment at once, so the setProgress calls below act on a
        // fragment that is already added.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, splash).commitNow();
        // A value of 60 gives no callback. Two calls with 100 then give exactly one, because the
        // callback fires once on reaching 100.
        splash.setProgress(60);
        assertEquals(0, host.finished);
        splash.setProgress(100);
        splash.setProgress(100);
        assertEquals(1, host.finished);

        SplashscreenFragment other = new SplashscreenFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, other).commitNow();
        // After finishLoadingImmediately, a later 100 adds no callback, so the count stays at the
        // 1 from the first fragment.
        other.finishLoadingImmediately();
        other.setProgress(100);
        assertEquals(1, host.finished);
    }
}
