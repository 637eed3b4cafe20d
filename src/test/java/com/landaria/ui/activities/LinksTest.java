/*
 * Tests how outside links reach the right screen. Push notification intents select a matching tab,
 * the linking tab or the alerts tab, and app links pass through LauncherActivity into the linking
 * tab. Pages opened in a new screen either start LinkActivity or, for a file type, go to
 * DownloadManager. LinkActivity reports a completed login by setting RESULT_OK.
 */
package com.landaria.ui.activities;

import static android.app.Activity.RESULT_OK;
import static com.landaria.TestApp.*;
import static com.landaria.ui.tabbar.TabItemType.*;
import static com.landaria.webview.TUrlNavigation.INTERNAL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.landaria.R;
import com.landaria.push.NotificationOpenedHandler;
import com.landaria.redirect.TRedirect;
import com.onesignal.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static Intent push(String url) {
        // Mimics the intent built for an opened notification; with no url, only the flag is set.
        Intent i = new Intent().putExtra("fromNotification", true);
        return url == null ? i : i.putExtra("urlNotification", url);
    }

    private static String linking(MainActivity a) {
        // Fails unless the linking tab is selected, then returns the last url its web view loaded.
        assertSame(LINKING, a.getHTabs().getCurrentSelectedTab());
        return shadowOf(webView(a.findViewById(R.id.tab_content_linking))).getLastLoadedUrl();
    }

    /**
     * Waits for a started activity, then takes it off the queue.
     */
    private Intent next() throws Exception {
        await(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Test
    public void pushOpensTabOrLinkingOrAlerts() throws Exception {
        // A /shop url selects the second tab, another example.com page opens in the linking tab,
        // and a push without a url opens the alerts tab.
        assertSame(SECOND, start(push("https://example.com/shop")).getHTabs().getCurrentSelectedTab());
        assertEquals("https://example.com/x", linking(start(push("https://example.com/x"))));
        assertSame(ALERTS, start(push(null)).getHTabs().getCurrentSelectedTab());
        MainActivity a = start(null);
        // With a notificationID, a new intent leaves the linking tab showing /tips rather than the
        // url in the extra.
        a.onNewIntent(push("https://example.com/x").putExtra("notificationID", 1));
        idle();
        assertEquals("https://example.com/tips", linking(a));

        JSONObject data = new JSONObject().put("url", "https://example.com/y").put("notificationID", 1);
        // Opening a notification starts MainActivity again, copying the payload's url and id into
        // the same extras that push builds.
        new NotificationOpenedHandler(a).notificationOpened(new OSNotificationOpenedResult(new OSNotification(null, data)));
        Intent i = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("fromNotification", false));
        assertEquals("https://example.com/y", i.getStringExtra("urlNotification"));
        assertEquals(1, i.getIntExtra("notificationID", 0));
    }

    @Test
    public void appLinkOpensInLinkingTab() {
        String link = "https://example.com/somewhere";
        // LauncherActivity forwards the VIEW data as app_link_url, and starting MainActivity with
        // that intent loads it in the linking tab.
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent i = app.getNextStartedActivity();
        assertEquals(link, i.getStringExtra("app_link_url"));
        assertEquals(link, linking(start(i)));
    }

    @Test
    public void pagesOpenLinkActivityFilesDownload() throws Exception {
        MainActivity a = start(null);
        // The served page is text/html, so opening it starts LinkActivity; the same call with an
        // application/pdf response below queues a download instead, so the response's content type
        // decides.
        String page = url(serve(200, "text/html", ""), "/page");
        a.openUrlInNewScreen(page, INTERNAL);
        Intent i = next();
        assertEquals(LinkActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(page, i.getStringExtra("url"));
        assertEquals(INTERNAL, i.getSerializableExtra("url_type"));
        // The extras carry the navigation type, a preload request, the label of the screen the
        // link came from, and a top bar that is not forced.
        assertTrue(i.getBooleanExtra("need_to_preload", false));
        assertEquals("Home", i.getStringExtra("root_label"));
        assertFalse(i.getBooleanExtra("topbar_force_show", true));

        // A URL redirect with a url parameter opens LinkActivity the same way.
        a.onRedirectRequired(TRedirect.URL, Map.of("url", page));
        assertEquals(page, next().getStringExtra("url"));

        a.openUrlInNewScreen(url(serve(200, "application/pdf", ""), "/a.pdf"), INTERNAL);
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        await(() -> shadowOf(dm).getRequestCount() == 1);
        // A download starts no activity.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void linkActivityLoadsAndReportsLogin() {
        Intent i = new Intent().putExtra("url", "https://example.com/page").putExtra("need_to_preload", true);
        LinkActivity a = Robolectric.buildActivity(LinkActivity.class, i).setup().get();
        idle();
        WebView w = webView(a.getWindow().getDecorView());
        assertEquals("https://example.com/page", shadowOf(w).getLastLoadedUrl());
        assertNotEquals(RESULT_OK, shadowOf(a).getResultCode());
        // Finishing the /account page, a login-complete url, sets RESULT_OK for the caller.
        shadowOf(w).getWebViewClient().onPageFinished(w, "https://example.com/account");
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
    }
}
