/*
 * Tests the login modal and the rules that decide login state. The modal's web view is reached by
 * reflection and driven by calling its clients' callbacks by hand, because no page really loads.
 * Full progress on the login page shows the modal and removes the splash, and a started
 * login-complete or logout url changes HUser's state. The last test walks each login method in
 * turn: default, content, cookie count and cookie name.
 */
package com.landaria.ui.activities;

import static com.landaria.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.landaria.R;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.LoginModal;
import com.landaria.loginregister.MLogin;
import com.landaria.webview.TUrlNavigation;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String LOGIN = "https://example.com/login";

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static WebView modal(MainActivity a) throws Exception {
        // mWebView is private in LoginModal, so it is read by reflection.
        Field field = LoginModal.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        return (WebView) field.get(a.loginModal);
    }

    private static void progress(WebView web) {
        // Progress 100 is what counts as loaded; idle then runs what the callback posted.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle();
    }

    private static void page(MainActivity a, String url) throws Exception {
        WebView modal = modal(a);
        // Only onPageStarted is called, so login and logout urls act as soon as a page begins.
        shadowOf(modal).getWebViewClient().onPageStarted(modal, url, null);
        idle();
    }

    @Test
    public void splashWaitsForLoginPageThenLoginReloadsTabsBehindNewSplash() throws Exception {
        // Both the login requirement and waiting for content are on, so the splash stays until the
        // login page loads.
        config("login.showLoginOnStart", true, "navigation.waitForContentToBeLoaded", true);
        MainActivity a = start(null);
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.splashscreen_frag_container));
        assertFalse(a.isLoginModalShowing());
        // The modal is already loading the login page while it is still hidden behind the splash.
        assertEquals(LOGIN, shadowOf(modal(a)).getLastLoadedUrl());
        progress(modal(a));
        await(a::isLoginModalShowing);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.splashscreen_frag_container));
        // Tabs are not loaded while login is pending, so the first tab has no url yet.
        assertNull(a.getTab(0).getUrlForWebView());

        // Starting /account, a login-complete url, logs the user in, hides the modal and loads the
        // tabs behind a new splash, which stays until both tab web views report full progress.
        page(a, "https://example.com/account");
        assertTrue(HUser.instance().isLoggedIn());
        assertFalse(a.isLoginModalShowing());
        assertEquals("https://example.com/", a.getTab(0).getUrlForWebView());
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.splashscreen_frag_container));
        progress(webView(a.getTab(0).getView()));
        progress(webView(a.getTab(1).getView()));
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.splashscreen_frag_container));
    }

    @Test
    public void logoutUrlLogsOutThroughModalOrAtOnceWithCookies() throws Exception {
        // Stores an identifier so that there is a user to log out.
        HUser.instance().setMlPluginIdentifier(org.robolectric.RuntimeEnvironment.getApplication(), "-1");
        MainActivity a = start(null);
        // Under the default method, the logout url only shows the modal; the logout takes effect
        // when the modal's web view starts that page, after which the login page is loaded again.
        a.openUrlInNewScreen("https://example.com/logout", TUrlNavigation.INTERNAL);
        assertTrue(a.isLoginModalShowing());
        page(a, "https://example.com/logout");
        assertFalse(HUser.instance().isLoggedIn());
        assertEquals(LOGIN, shadowOf(modal(a)).getLastLoadedUrl());
        // The logout sets the orders push tag to off.
        OneSignal.getTags(tags -> assertEquals("off", tags.optString("orders")));

        // With cookie_name, opening the logout url logs out at once, without waiting for a page,
        // and the modal shows again.
        config("login.loginMethod", "cookie_name");
        HUser.instance().setMlPluginIdentifier(a, "-1");
        a.loginModal.hideModal();
        a.openUrlInNewScreen("https://example.com/logout", TUrlNavigation.INTERNAL);
        idle();
        assertFalse(HUser.instance().isLoggedIn());
        assertTrue(a.isLoginModalShowing());
    }

    @Test
    public void backClosesModalOnlyWhenLoginIsNotRequiredOnStart() throws Exception {
        MainActivity a = start(null);
        // Opening the login url shows the modal, and back closes it when login is not required on
        // start.
        a.openUrlInNewScreen(LOGIN, TUrlNavigation.INTERNAL);
        assertTrue(a.isLoginModalShowing());
        a.onBackPressed();
        assertFalse(a.isLoginModalShowing());

        // When login is required on start, back leaves the modal showing.
        config("login.showLoginOnStart", true);
        a = start(null);
        a.onBackPressed();
        assertTrue(a.isLoginModalShowing());
    }

    @Test
    public void urlRulesAndLoginMethods() throws Exception {
        MLogin login = MLogin.instance();
        // The login url counts as both a connect url and a login url; /connect/ is a connect url,
        // but /connect is not a login url.
        assertTrue(login.isConnectUrl(LOGIN) && login.isLoginUrl(LOGIN));
        assertTrue(login.isConnectUrl("https://example.com/connect/") && !login.isLoginUrl("https://example.com/connect"));
        assertTrue(login.isLogoutCompleteUrl("https://example.com/logout") && MLogin.isLoginCompleteUrl("https://example.com/account"));

        MainActivity a = start(null);
        // Under the default method, a page that is neither a login nor a logout url settles
        // nothing, so the check returns false.
        assertFalse("default: other pages tell nothing", login.checkLoginState(a, "https://example.com/", null, null));
        config("login.loginMethod", "content");
        // Under content, a body without the logged-in class returns false and one with it returns
        // true.
        assertFalse(login.checkLoginState(a, "https://example.com/", "<body>", null));
        assertTrue(login.checkLoginState(a, "https://example.com/", "<body class=\"logged-in\">", null));
        config("login.loginMethod", "cookie_count");
        CookieManager.getInstance().setCookie("https://example.com/", "a=1");
        // Under cookie_count, a single cookie is read as logged out, which still settles the
        // state, so true is returned; adding a second cookie also returns true.
        assertTrue("one cookie of two: logged out", login.checkLoginState(a, "https://example.com/", null, null));
        CookieManager.getInstance().setCookie("https://example.com/", "session=2");
        assertTrue(login.checkLoginState(a, "https://example.com/", null, null));
        config("login.loginMethod", "cookie_name", "login.cookieName", "sess");
        // Under cookie_name with no sess cookie, the state settles as logged out, which isLoggedIn
        // then confirms.
        assertTrue("no cookie sess", login.checkLoginState(a, "https://example.com/", null, null));
        assertFalse(HUser.instance().isLoggedIn());
    }
}
