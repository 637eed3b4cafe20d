/*
 * Exercises the tab bar of a MainActivity that setUp starts fresh for each test. It covers
 * switching tabs, reload rules, back handling, routing urls to other tabs, badges, hiding the bar
 * and the share state. tap clicks a tab item and then idles, so the work posted by the selection
 * has run before each assertion.
 */
package com.landaria.ui.activities;

import static com.landaria.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.ui.tabbar.HTabs;
import com.landaria.ui.tabbar.TabItemType;
import com.landaria.utils.UUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        reset();
        a = start(null);
    }

    private void tap(int tab) {
        a.getHTabs().mTabs[tab].tab_item.performClick();
        idle();
    }

    private WebView web(int tab) {
        return webView(a.getTab(tab).getView());
    }

    @Test
    public void tappingTabsShowsThemAndAppliesReloadRules() throws Exception {
        // Tab index 1 is TabItemType.SECOND and shows in tab_content_2, because content ids count
        // from 1 while indexes count from 0.
        tap(1);
        assertEquals(TabItemType.SECOND, a.getHTabs().getCurrentSelectedTab());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_content_2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tab_content_1).getVisibility());

        // Tab 2 reloads on each tap, including the one that selects it. So two taps give two
        // reloads, while tab 1 stays at zero.
        tap(2);
        tap(2);
        assertEquals("reloadOnClick", 2, shadowOf(web(2)).getReloadInvocations());
        assertEquals(0, shadowOf(web(1)).getReloadInvocations());

        // Tab 1 is moved off its own url. Once the user switches away, it is loaded again with its
        // configured url.
        web(1).loadUrl("https://example.com/shop/item");
        tap(0);
        assertEquals("left its url: loaded again", "https://example.com/shop", shadowOf(web(1)).getLastLoadedUrl());
        a.updateTabs();
        a.updateTab(new int[]{5});
        idle();
        assertEquals(1, shadowOf(web(1)).getReloadInvocations());

        // A tab whose url is configured as empty loads nothing when tapped.
        config("tab.2.url", "");
        a = start(null);
        tap(2);
        assertNull("no page, no crash", web(2).getUrl());
    }

    @Test
    public void backWalksHistoryThenFirstTabThenToastThenExits() {
        // Back first goes back in the current WebView's history. From another tab it then returns
        // to the first tab. On the first tab it shows the exit toast, and only the next press
        // finishes the activity.
        shadowOf(web(0)).pushEntryToHistory("https://example.com/");
        shadowOf(web(0)).pushEntryToHistory("https://example.com/page");
        a.onBackPressed();
        assertEquals(1, shadowOf(web(0)).getGoBackInvocations());
        tap(1);
        a.onBackPressed();
        assertEquals(TabItemType.FIRST, a.getHTabs().getCurrentSelectedTab());
        a.onBackPressed();
        assertEquals("Please tap back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void urlsOfOtherTabsSwitchToThem() {
        // A url of tab 1 that differs only by a trailing slash selects that tab and returns true.
        // A url of the current tab, of another host or the login url returns false.
        assertTrue(a.isUrlInAnotherTab("https://example.com/shop/"));
        assertEquals(TabItemType.SECOND, a.getHTabs().getCurrentSelectedTab());
        assertFalse("current tab", a.isUrlInAnotherTab("https://example.com/shop"));
        assertFalse("other host", a.isUrlInAnotherTab("https://example.org/"));
        assertFalse("login url", a.isUrlInAnotherTab("https://example.com/login"));

        // Scheme and trailing slash are ignored. A different query makes the urls differ unless
        // the third argument is true. A null url does not match.
        assertTrue(UUrl.urlsMatchOnPathAndQuery("https://example.com/a/?q=1", "http://example.com/a?q=1"));
        assertFalse(UUrl.urlsMatchOnPathAndQuery("https://example.com/a?q=1", "https://example.com/a?q=2"));
        assertTrue(UUrl.urlsMatchOnPathAndQuery("https://example.com/a?q=1", "https://example.com/a?q=2", true));
        assertFalse(UUrl.urlsMatchOnPathAndQuery(null, "https://example.com/"));
    }

    @Test
    public void badgeTextShrinksWithDigits() {
        // The first argument counts tabs from 1, so tab 2 is mTabs[1]. Its three-digit badge uses
        // size 9, and the four-digit badge on mTabs[2] uses 7, as getTextSize reports them.
        a.updateBadge(2, 120);
        a.updateBadge(3, 1000);
        a.updateBadge(9, 1);
        TextView badge = a.getHTabs().mTabs[1].tab_item.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("120", badge.getText().toString());
        assertEquals(9f, badge.getTextSize(), 0.1f);
        assertEquals(7f, ((TextView) a.getHTabs().mTabs[2].tab_item.findViewById(R.id.badge)).getTextSize(), 0.1f);
    }

    @Test
    public void tabBarHidesOnScrollAndInFullScreen() {
        View bar = a.findViewById(R.id.tab_bar);
        HTabs tabs = a.getHTabs();
        // Scrolling two thirds of the bar height and then stopping snaps the bar fully out. For
        // example, a scroll of 100 on a 150-high bar ends at a translation of 150.
        a.onWebViewVerticalScrolled(bar.getHeight() * 2 / 3);
        a.onWebViewStoppedScrolling();
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.1f);
        tabs.fullyShowTabBarOnScroll(false);
        assertEquals(0, bar.getTranslationY(), 0.1f);
        a.onToggleFullScreen(true);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void shareOverlayAndQuickNavigation() {
        a.onShareStarted("https://example.com/");
        assertTrue(a.isShareUndergoing());
        a.onShareFinished(false);
        assertFalse(a.isShareUndergoing());
        tap(2);
        a.navigateToPreviousTab();
        assertEquals(TabItemType.FIRST, a.getHTabs().getCurrentSelectedTab());
    }
}
