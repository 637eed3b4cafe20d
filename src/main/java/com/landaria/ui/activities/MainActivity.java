/*
 * Runs the main tabbed screen: it shows a splash fragment, collects the pages and tab icons that
 * must load first in a Checklist whose progress drives the splash, builds one content fragment per
 * tab, and then releases the splash and may show the login or welcome modal. Startup goes through
 * onCreate and init, then onCreateViewFragmentComplete, continueSplashScreenCreate, an optional
 * asynchronous header request, and continueInit, which either finishes at once or waits for
 * onProgressBarFinished. The shared state is the tab slots (mTabContents plus mLinkingContent),
 * mChecklist, mFragSplashscreen and the static isFirstPreloading flag. URLs from pushes, app links
 * and redirects go through openUrlFromPushOrLinking or openUrlInNewScreen, which switch tabs, show
 * the login modal, or check the link type and continue in onHtmlPage or onFilePage.
 */
package com.landaria.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.onesignal.OneSignal;
import com.landaria.R;
import com.landaria.cache.HRemoteImageCache;
import com.landaria.caching.checklist.Checklist;
import com.landaria.caching.checklist.IChecklistListener;
import com.landaria.caching.checklist.TChecklistState;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.config.entities.ConfNotificationSequence;
import com.landaria.config.entities.ConfRegexIEItem;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.global.App;
import com.landaria.global.BaseHandler;
import com.landaria.helpers.HAnalytics;
import com.landaria.helpers.HGeneralActions;
import com.landaria.helpers.HLibrariesWithPrivateData;
import com.landaria.interfaces.ILinkType;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.LoginModal;
import com.landaria.loginregister.MLogin;
import com.landaria.preloading.FPreloadingWebview;
import com.landaria.redirect.IRedirect;
import com.landaria.redirect.TRedirect;
import com.landaria.redirect.TRedirectKey;
import com.landaria.shake.ShakerListener;
import com.landaria.tasks.LinkTypeCheckingTask;
import com.landaria.ui.compose.fragments.settings.SettingsFragment;
import com.landaria.ui.config.managers.MConfigSingleton;
import com.landaria.ui.fragments.FTabWebview;
import com.landaria.ui.fragments.FWebViewAbstract;
import com.landaria.ui.fragments.SplashscreenFragment;
import com.landaria.ui.fragments.bases.BaseTabFragment;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.ui.tabbar.HTabs;
import com.landaria.ui.tabbar.ITabBarListener;
import com.landaria.ui.tabbar.TabItemType;
import com.landaria.utils.UDebug;
import com.landaria.utils.UMisc;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.utils.UViews;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.SlideWebviewClient;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.download.FileDownloader;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.welcome_screen.MWelcomeScreen;
import com.landaria.ws.utils.UPersistent;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Inherits from {@link BaseActivity}
 * <p>
 * MainActivity that launches splashscreen and consists of webviews
 */
public class MainActivity extends BaseActivity implements ISplashscreenCommunicator, IMainCommunicator,
        ITabBarListener, IRedirect, ILinkCommunicator, ICreateViewFragmentListener, IChecklistListener, ILinkType,
        ShakerListener {

    /**
     * Capability flags overridden from BaseActivity: this screen enables the login modal, the demo
     * shaker and the welcome screen modal, but not the configuration selection modal.
     */
    @Override
    protected boolean supportsLoginModal() {
        return true;
    }

    @Override
    protected boolean supportsDemoShaker() {
        return true;
    }

    @Override
    protected boolean supportsConfigurationSelectionScreenModal() {
        return false;
    }

    @Override
    protected boolean supportsWelcomeScreenModal() {
        return true;
    }


    private static final String TAG = UString.makeTag(MainActivity.class);
    private static final int MSG_COMMIT_FRAGMENT = BaseHandler.getMessageId();

    /**
     * Content fragment for the LINKING tab type, kept apart from mTabContents. Each lookup that
     * resolves the selected tab picks this field when the selection is LINKING.
     */
    private BaseTabFragment mLinkingContent;
    /**
     * Indexed by TabItemType.position. Every non-LINKING type, ALERTS included, is stored here by
     * setTabContentForTabType. Slots whose type was never set stay null, so every loop over this
     * array checks for null.
     */
    private final BaseTabFragment[] mTabContents = new BaseTabFragment[5];

    /**
     * Request code used when starting LinkActivity; a RESULT_OK coming back under this code makes
     * onActivityResult re-apply the current login state.
     */
    private static final int ACTIVITY_RESULT_LOGIN_CODE = 8989;

    private FrameLayout frag_container;

    /**
     * Receives the URLs whose loading progress is shown on the splash. It is created in init,
     * replaced with a fresh instance after a login, and set to null in onDestroy, so the callbacks
     * check it for null.
     */
    private Checklist mChecklist;
    private FileDownloader mFileDownloader;
    private UrlNavigation mUrlNav;

    private HTabs mTabs;

    private SplashscreenFragment mFragSplashscreen;

    /**
     * Strong references to image download targets that are still pending; each one is removed in
     * its finished callback.
     */
    private ArrayList<Target> mTargets;

    /**
     * Pending header request from getLoginDataFromHeaders. onDestroy cancels it, and onFailure
     * skips canceled calls, so continueInit does not run for a destroyed activity.
     */
    private Call loginDataHeadersCall;

    /**
     * Static, so it lasts across activity instances in the same process. While it is true and
     * login is required on start, only the login URL is put in the checklist and tabs do not start
     * loading on init. It becomes false after a login state change, a persisted login, or a
     * logged-in result from the header request.
     */
    private static boolean isFirstPreloading = true;

    /**
     * Set by the first back press that reaches the exit step; any later press that reaches that
     * step finishes the activity.
     */
    private boolean exitMessageShowed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks up the share overlay and the
        // splash container by id.
        setContentView(R.layout.a_main);

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mTabs is still null until continueInit has run, so a resume during the splash phase
        // skips the tab bar refresh.
        if (mTabs != null) {
            mTabs.fullyShowTabBarOnScroll(false);
            mTabs.contentViewChanged(true);
        }

        super.showRaterDialogIfPossible();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel request for logindataheaders
        if (loginDataHeadersCall != null) {
            loginDataHeadersCall.cancel();
        }

        // Dropping the checklist makes the progress callbacks that arrive late, which check for
        // null, do nothing.
        mChecklist = null;

        if (mTargets != null) {
            mTargets.clear();
            mTargets = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        // The new intent is not stored with setIntent, so the later getIntent() checks in
        // onHtmlPage and onInitialLoadingFinished still see the launching intent.
        if (intent.hasExtra("fromNotification")) {
            if (intent.hasExtra("notificationID")) {
                // If the notification belongs to the sequence, open its url
                ConfNotificationSequence notificationSequence = AppConfig.instance().notificationSequence;
                int i = intent.getIntExtra("notificationID", 0);
                // The check size >= i + 1 means i < size. With three sequence notifications, ID 2
                // opens the third URL; with only two, it falls back to the urlNotification extra
                // if one is present.
                if (notificationSequence.notifications.size() >= i + 1) {
                    openUrlFromPushOrLinking(notificationSequence.notifications.get(i).url);
                } else if (intent.hasExtra("urlNotification")) {
                    openUrlFromPushOrLinking(intent.getStringExtra("urlNotification"));
                }
            } else if (intent.hasExtra("urlNotification")) {
                openUrlFromPushOrLinking(intent.getStringExtra("urlNotification"));
            } else {
                // Notification without url, open alerts tab
                mTabs.jumpToAlertsTab();
            }
        } else if (intent.hasExtra("app_link_url")) {
            openUrlFromPushOrLinking(intent.getStringExtra("app_link_url"));
        }

    }

    @Override
    public void onBackPressed() {
        // Back presses are taken in this order: welcome modal, closable login modal, the login
        // modal's own handling, the active tab's history, the tab bar, a jump to the first tab,
        // and finally the two-step exit.
        if (welcomeScreenModal.isShowing() && welcomeScreenModal.onBackPressed(this)) {
            return;
        }

        // If login is not required on start, the login modal can simply be closed
        if (loginModal.isShowing() && !AppConfig.instance().login.showLoginOnStart) {
            // When login is required on start, the modal cannot be dismissed this way and falls
            // through to its own back handling below.
            loginModal.hideModal();
            return;
        }

        // Handle onBackpress on corresponding modal
        if (loginModal.onBackPress()) {
            return;
        }

        // If there is a back history on current active tab, go back
        BaseTabFragment currentTab = null;
        if (mTabs != null) {
            if (mTabs.getCurrentSelectedTab() == TabItemType.LINKING) {
                currentTab = mLinkingContent;
            } else {
                // Regular tabs resolve through their position slot, which may be null if that tab
                // was never created; the null check below covers that case.
                currentTab = mTabContents[mTabs.getCurrentSelectedTab().position];
            }
        }

        if ((currentTab != null && currentTab.onBackPress())) {
            return;
        }

        // Let the tab bar handle the back press first
        if (mTabs != null) {
            if (mTabs.onBackPress()) {
                return;
            }

            // If user is not on first tab and presses back btn, move to the first tab
            if (mTabs.getCurrentSelectedTab() != TabItemType.FIRST) {
                mTabs.jumpToFirstTab();
                return;
            }
        }

        // Exit only on the second back press
        if (!exitMessageShowed) {
            // The first press only shows the hint; the activity finishes on a later press that
            // also gets this far.
            exitMessageShowed = true;
            Toast.makeText(this, R.string.please_tap_back, Toast.LENGTH_LONG).show();

        } else {
            super.onBackPressed();
        }

    }

    /**
     * This method implements a quick back action to the previous tab
     */
    public void navigateToPreviousTab() {
        // mTabs is null until continueInit sets up the tabs; the NullPointerException is caught so
        // an early call only logs.
        try {
            mTabs.jumpToPreviousTab();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method implements a quick back action to the first tab
     */
    public void navigateToFirstTab() {
        try {
            mTabs.jumpToFirstTab();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChecklistCompleted() {
        // Only records a timing split. Releasing the splash depends on onProgressBarFinished or
        // continueInit instead.
        App.timings.addSplit("network If is available ");
    }

    @Override
    public UrlNavigation getUrlNav() {
        return mUrlNav;
    }

    @Override
    public FileDownloader getFileDownloader(WebView currentWebview) {
        // All webviews share the single downloader created in init; each caller registers its
        // webview and gets back what addWebView returns.
        return mFileDownloader.addWebView(currentWebview);
    }

    @Override
    public void openUrlFromPushOrLinking(String url) {
        // Before the tabs exist the URL is dropped. onInitialLoadingFinished later reads the
        // launching intent's notification and app-link extras itself.
        if (mTabs == null) {
            return;
        }
        // isUrlInAnotherTab also performs the switch when it finds a matching tab.
        if (isUrlInAnotherTab(url)) {
            //If there's a matching tab, switch to it
            return;
        }

        //If everything else fails, open in linking tab
        openLinkInLinkingTab(url);
    }

    @Override
    public void onFullscreenToggled(boolean active) {
        if (mTabs != null) {
            mTabs.onFullscreenToggled(active);
        }
    }

    @Override
    public void onConfirmButtonClicked() {
        welcomeScreenModal.hideModal();
    }

    private void jumpToFirstTab() {
        // Same steps as navigateToFirstTab, but it checks for null up front and does not jump when
        // the first tab is already selected.
        if (mTabs == null) {
            //EARLY RETURN
            return;
        }
        if (mTabs.getCurrentSelectedTab() == TabItemType.FIRST) {
            //EARLY RETURN if the selected tab is already the first one
            return;
        }
        mTabs.jumpToFirstTab();
    }

    @Override
    public void onConfigurationSelected(String card) {
        HGeneralActions.onConfigurationSelected(this, card);
    }

    @Override
    public void onConfigurationReset() {
        // The cached configuration file is removed before the shared reset action runs.
        MConfigSingleton.removeCachedFile(this);
        HGeneralActions.onConfigurationReset(this);
    }

    @Override
    public void onCreateViewFragmentComplete() {
        // Startup continues only once the splash fragment reports that its view exists, so
        // setProgress and finishLoadingImmediately have a view to act on.
        continueSplashScreenCreate();
    }

    @Override
    public void onProgressBarFinished() {
        // The splash progress reaching its end is one of the paths that releases the splash and
        // runs the post-startup steps.
        onInitialLoadingFinished();
    }

    @Override
    public void onWebViewVerticalScrolled(int dy) {
        if (mTabs != null) {
            mTabs.onWebViewVerticalScrolled(dy);
        }
    }

    @Override
    public void onWebViewStoppedScrolling() {
        if (mTabs != null) {
            mTabs.onWebViewStoppedScrolling();
        }
    }

    @Override
    public String getUrlForTabType(TabItemType type) {
        // Returns an empty string rather than null before the tabs are set up.
        return mTabs != null ? mTabs.getUrlForTabType(type) : "";
    }

    @Override
    public void onTabContentProgress(BaseTabFragment fragment, String url, ConfTabItem tab, int progress) {
        UDebug.log("onTabcontentProgress :: " + progress + " | " + url);

        // Progress only matters while the splash is up, which is while both the checklist and the
        // splash fragment exist.
        if (mChecklist == null || mFragSplashscreen == null || !UString.stringExists(url)) {
            return;
        }

        // A tab with a URL regex may load a different URL than the one that was registered. A
        // match is therefore recorded under tab.url, the checklist key. Other URLs count only if
        // they were registered themselves. The value returned by set is forwarded to the splash.
        if (!tab.urlRegexPattern.pattern().isEmpty() && tab.urlRegexPattern.matcher(url).matches()) {
            mFragSplashscreen.setProgress(mChecklist.set(tab.url, TChecklistState.PROCESSING, progress));
        } else if (mChecklist.contains(url)) {
            mFragSplashscreen.setProgress(mChecklist.set(url, TChecklistState.PROCESSING, progress));
        }
    }

    @Override
    public void onToggleFullScreen(boolean active) {
        // Fullscreen changes coming from the tab content reach the tab bar only when the tab menu
        // is enabled in the configuration.
        if (mTabs != null && AppConfig.instance().tab.showTabMenu) {
            mTabs.onFullscreenToggled(active);
        }
    }

    @Override
    public void setTabContentForTabType(TabItemType tabItemType, ConfTabItem selectedItem, boolean forceReloadPage) {

        // A null type creates no fragment; the slot keeps any earlier content.
        if (tabItemType == null) {
            return;
        }

        // Create tabwebview or local fragment for alerts
        BaseTabFragment tabContent = null;
        switch (tabItemType) {
            case FIRST:
            case SECOND:
            case THIRD:
            case FOURTH:
            case FIFTH:
            case LINKING:
                // Every webview tab type, LINKING included, gets an FTabWebview; only ALERTS gets
                // the settings fragment.
                tabContent = new FTabWebview(tabItemType, selectedItem);
                break;

            case ALERTS:
                tabContent = new SettingsFragment();
                break;
        }

        // Add fragments to frame layout
        if (tabContent != null) {

            //Preload tabs on first load
            if ((!isFirstPreloading || AppConfig.instance().login.showConnectScreenBackBtn || !AppConfig.instance().login.isEnabled || HUser.instance().isLoggedIn() || !AppConfig.instance().login.showLoginOnStart) && tabItemType != TabItemType.ALERTS && tabItemType != TabItemType.LINKING &&
                    (selectedItem.preload || TabItemType.FIRST == tabItemType)) {
                // Loading starts on init only when the tab is neither ALERTS nor LINKING, the tab
                // is FIRST or marked preload, and the login gate is open. The gate is closed only
                // on a first preloading with login enabled, login on start, no connect-screen back
                // button and no logged-in user. In that case addWebsitesToChecklist registers only
                // the login URL.
                tabContent.shouldStartUrlLoadingOnInit();
            }

            // A notification URL combined with a stored login_state of true forces loading on
            // init, even while the login gate above is closed.
            SharedPreferences settings = getSharedPreferences("login_state_prefs", Context.MODE_PRIVATE);
            boolean isLoggedInOnCookies = settings.getBoolean("login_state", false);
            if (getIntent().hasExtra("urlNotification") && isLoggedInOnCookies) {
                tabContent.shouldStartUrlLoadingOnInit();
            }

            // LINKING content is kept apart; every other type overwrites the slot at its position,
            // replacing any earlier fragment there.
            if (tabItemType == TabItemType.LINKING) {
                mLinkingContent = tabContent;
            } else {
                mTabContents[tabItemType.position] = tabContent;
            }
            // commit throws IllegalStateException once the activity state has been saved; that
            // case is logged and the fragment is stored but not attached.
            try {
                getSupportFragmentManager().beginTransaction().replace(tabItemType.tabContentFrameLayoutId, tabContent).commit();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Probably Activity has been destroyed :: " + e.getMessage());
            }
        }
    }

    @Override
    public void onTabSelected(TabItemType selectedTabItem) {
        // Pause media and load dummy data for local fragments. Reload pages when needed
        if (mTabContents != null && mTabContents.length > 0) {

            // fCurrentTab can be null if the selected slot was never filled; the later steps check
            // for null or use instanceof.
            BaseTabFragment fCurrentTab = TabItemType.LINKING == selectedTabItem ? mLinkingContent : mTabContents[selectedTabItem.position];

            // Only the regular slots are told about the new selection; the linking content is not
            // part of this loop.
            for (BaseTabFragment tabContent : mTabContents) {
                if (tabContent != null) {
                    tabContent.onNewTabContentSelected(fCurrentTab);
                }
            }

            // If LINKING is active, refresh linking screen
            if (selectedTabItem == TabItemType.LINKING) {
                // Selecting LINKING blanks its webview. openLinkInLinkingTab loads its URL right
                // after jumping to this tab, so the order of those two calls matters.
                if (mLinkingContent != null) {
                    ((FTabWebview) mLinkingContent).loadUrlInWebview("about:blank");
                }
            }

            ArrayList<ConfTabItem> tabItems = AppConfig.instance().tab.items;

            // If tab has enabled reload on click, reload tab
            if (selectedTabItem.position < tabItems.size()) {
                // The position guard keeps types whose position lies beyond the configured items
                // from indexing past the list.
                if (tabItems.get(selectedTabItem.position).reloadOnClick && fCurrentTab != null) {
                    fCurrentTab.reloadTab();
                }
            }

            // Reload pages that need to be updated
            if (fCurrentTab instanceof FWebViewAbstract) {


                for (BaseTabFragment page : mTabContents) {
                    if (page != null && page.getUrlForWebView() != null) {
                        String pageUrlForTabMenu = ((FWebViewAbstract) page).getUrlForTab();
                        String pageUrlForWebView = ((FWebViewAbstract) page).getUrlForWebView();

                        // Reload pages that are not on initial URL
                        if (!page.isTabReloadedStatus() && !UUrl.urlsMatchOnPathAndQuery(pageUrlForTabMenu, pageUrlForWebView)) {
                            ((FWebViewAbstract) page).startUrlLoading();

                            page.setTabReloadedStatus(true);
                        }
                        // If page needs to be reloaded and active tab is reloaded page, set reloaded status back to false
                        if (page.isTabReloadedStatus() && UUrl.urlsMatchOnPathAndQuery(pageUrlForTabMenu, ((FWebViewAbstract) fCurrentTab).getUrlForTab())) {
                            // The mark is cleared when the user arrives at that page's own tab, so
                            // a later drift away from the tab URL triggers a reload again.
                            page.setTabReloadedStatus(false);
                        }

                    }
                }

                FWebViewAbstract currentWebView = ((FWebViewAbstract) fCurrentTab);
                // After the other pages, the selected page itself is checked and loaded when it is
                // not on the URL expected for its tab.
                currentWebView.checkShouldReloadTab();
                String pageUrlForTabMenu = currentWebView.getUrlForTab();
                String pageUrlForWebView = currentWebView.getUrlForWebView();

                // Get custom URL for tab
                Pattern tabRegexPattern;
                if (selectedTabItem == TabItemType.LINKING) {
                    // LINKING has no configured regex; the empty pattern sends it to the
                    // path-and-query comparison below.
                    tabRegexPattern = Pattern.compile("");
                } else {
                    ConfTabItem tabItem = AppConfig.instance().tab.items.get(selectedTabItem.position);
                    tabRegexPattern = tabItem.urlRegexPattern;
                }
                // If tab has custom regex URL ...
                if (!tabRegexPattern.pattern().isEmpty()) {

                    // ... and if no page is loaded yet or user is not on custom url, start url loading
                    if (pageUrlForWebView == null || !tabRegexPattern.matcher(pageUrlForWebView).matches()) {
                        // With a regex such as one matching every page under /shop, any matching
                        // sub-page stays as it is; only a missing or non-matching URL restarts
                        // loading.
                        currentWebView.startUrlLoading();
                    }
                }//If there's no custom URL, load starting page if it is different from current url
                else if (pageUrlForWebView == null || !UUrl.urlsMatchOnPathAndQuery(pageUrlForWebView, pageUrlForTabMenu)) {
                    currentWebView.startUrlLoading();
                }
            }
        }


        // Opening an alerts tab that has no alerts URL of its own clears the OneSignal
        // notifications. The item is taken from the configured list at the ALERTS position.
        if (selectedTabItem.equals(TabItemType.ALERTS) && AppConfig.instance().tab.items.get(selectedTabItem.position).tabAlertsUrl.isEmpty()) {
            OneSignal.clearOneSignalNotifications();
        }


    }

    private boolean isSocialLoginUrl(String url) {
        // Social login regex rules, matched against the url without its query
        final ArrayList<ConfRegexIEItem> socialLoginRules = AppConfig.instance().regexSocialLogin.rules;


        // The query is removed before matching, so "a/b?c=1" is tested as "a/b". Each rule must
        // match the whole remaining string, rules with a null pattern are skipped, and an empty
        // rule list gives false.
        String urlWithoutParams = url.split("\\?")[0];
        boolean isMatch = false;
        if (socialLoginRules.size() > 0) {
            for (ConfRegexIEItem item : socialLoginRules) {
                Pattern pattern = item.regexPattern;
                if (pattern != null && pattern.matcher(urlWithoutParams).matches()) {
                    isMatch = true;
                    break;
                }
            }
        }
        return isMatch;
    }


    /**
     * @param tabsToBeUpdatedIfNotCurrent Indexes of tabs (greater than zero) that will be updated if they are not current
     */
    public void updateTab(int[] tabsToBeUpdatedIfNotCurrent) {

        // The reload is posted through runOnUiThread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabsToBeUpdatedIfNotCurrent != null) {
                    for (int i = 0; i < tabsToBeUpdatedIfNotCurrent.length; i++) {
                        int num = tabsToBeUpdatedIfNotCurrent[i];
                        // Tab numbers are 1-based. For example, {1, 3} while tab 1 is selected
                        // reloads only slot 2, that is tab 3; numbers of 0 or below, or above 5,
                        // are skipped.
                        if (num > 0 && num <= mTabContents.length) {
                            int position = tabsToBeUpdatedIfNotCurrent[i] - 1;
                            // Slots of tabs that are not configured stay empty and are skipped.
                            if (position != mTabs.getCurrentSelectedTab().position && mTabContents[position] != null) {
                                mTabContents[position].reloadTab();
                            }
                        }
                    }
                }
            }
        });
    }


    //Reload all tabs except the current one
    public void updateTabs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Slots of tabs that are not configured stay empty and are skipped.
                for (int i = 0; i < mTabContents.length; i++) {
                    // The currently selected slot is left alone so the page in front of the user
                    // is not reloaded.
                    if (i != mTabs.getCurrentSelectedTab().position && mTabContents[i] != null) {
                        mTabContents[i].reloadTab();
                    }
                }
            }
        });
    }


    public void updateBadge(final int tab, final int badgeValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tab is 1-based against the tab bar's item array, and out-of-range values are
                // ignored. The badge is made visible for any value, 0 included; nothing here hides
                // it.
                if (tab > 0 && tab <= mTabs.mTabs.length) {
                    TextView badge = mTabs.mTabs[tab - 1].tab_item.findViewById(R.id.badge);
                    badge.setVisibility(View.VISIBLE);

                    // The text shrinks with the digit count from 10. 100 is drawn at size 9, and 1000
                    // falls through both checks and ends at size 7.
                    badge.setTextSize(10.0f);
                    if (badgeValue > 99) {
                        badge.setTextSize(9.0f);
                    }

                    if (badgeValue > 999) {
                        badge.setTextSize(7.0f);
                    }

                    badge.setText(String.valueOf(badgeValue));
                }
            }
        });
    }

    public boolean openLinkInLinkingTab(String url) {
        // Open the url inside the linking screen
        if (mTabContents != null && mTabContents.length > 0) {

            // Both the tab bar and the linking fragment must exist, otherwise false is returned;
            // openUrlFromPushOrLinking does not use the return value.
            if (mTabs != null && mLinkingContent != null) {
                mTabs.jumpToLinkingTab();
                ((FTabWebview) mLinkingContent).loadUrlInWebviewCleaningHistory(url);
                return true;
            }
        }

        return false;
    }

    @Override
    public void setStatusBarColorForTab(String colorString) {
        setStatusBarColor(colorString);
        // Applying a tab's color also forces the status bar to be visible.
        super.setStatusBarVisibility(true);
    }

    @Override
    public void onTabBarStateChanged(int fullHeight, int hiddenHeight, int scrollingHeight, int tabBarState, boolean setTransformValue) {
        // Tab bar geometry changes are forwarded only to the selected content, which is taken from
        // mLinkingContent or the slot at its position.
        TabItemType tabItemType = mTabs.getCurrentSelectedTab();
        if (tabItemType == TabItemType.LINKING) {
            mLinkingContent.onTabBarStateChanged(fullHeight, hiddenHeight, scrollingHeight, tabBarState, setTransformValue);
        } else {
            mTabContents[tabItemType.position].onTabBarStateChanged(fullHeight, hiddenHeight, scrollingHeight, tabBarState, setTransformValue);
        }
    }

    @Override
    public boolean canLoadUrl(String url, TUrlNavigation urlType, Fragment fragment) {
        // The login modal only observes the URL. This activity always answers false.
        loginModal.handleCanLoadUrl(url, urlType, fragment);
        return false;
    }

    @Override
    public void onPageStartedLoading(ISlideWebView webView, String url, Fragment fragment) {
        loginModal.onPageStartedLoading(webView, url, getUrlNav(), fragment);
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView webView, String url, Fragment fragment) {
        loginModal.onPageFinishedLoading(webView, url, getUrlNav(), fragment);
    }

    @Override
    public void onPageChanged(String oldUrl, String newUrl) {
        // Tab state changes only while the old URL was the selected tab's root URL. Whether the
        // new URL still matches that root, compared with the extra true flag, is then passed along
        // with the old URL.
        if (mTabs != null && mTabs.isInitialized()) {
            TabItemType tabItemType = mTabs.getCurrentSelectedTab();
            String urlForType = getUrlForTabType(tabItemType);

            if (UUrl.urlsMatchOnPathAndQuery(urlForType, oldUrl)) {
                mTabs.changeTabState(UUrl.urlsMatchOnPathAndQuery(urlForType, newUrl, true), oldUrl);
            }
        }
    }

    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String url) {
        // A LINKING screen with no history is still blank. External opening is refused there so
        // the link does not leave the user on an empty screen.
        boolean blankLinkingScreen = mTabs != null && mTabs.getCurrentSelectedTab() == TabItemType.LINKING && mLinkingContent != null && mLinkingContent.getHistorySize() == 0;
        if (blankLinkingScreen) {
            return false;
        } else {
            // Otherwise external browser opening follows the configuration: it is allowed only
            // when external links are not set to open inside the app.
            return !AppConfig.instance().navigation.openExternalLinksInApp;
        }
    }

    @Override
    public boolean isUrlInAnotherTab(String url) {
        // Null and empty URLs return false. Login URLs also return false, so they stay on the
        // login flow instead of switching tabs.
        if (url != null && !url.isEmpty()) {
            // Login links are never switched to another tab
            if (MLogin.instance().isLoginUrl(url)) {
                return false;
            }

            // Check if URL can be matched to exists as a main tab for app
            if (mTabs != null && mTabs.switchToTabWithUrl(url)) {
                // URL was found and it was switched to corresponding tab -> stopping URL opening process
                return true;
            }
        }

        return false;
    }

    @Override
    public void onHTMLObtained(ISlideWebView webView, String html, Fragment fragment) {
        loginModal.onHTMLObtained(webView, html, fragment);
    }


    // SHARE OVERLAY

    private View share_overlay;
    /**
     * The overlay is hidden after 3000 + 500 = 3500 ms if nothing hides it earlier.
     */
    private final int REMOTE_DOWNLOAD_SUCCESS_SET_FLAG_MS = 3000;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread, so the hide runnable touches the view there.
     */
    private Handler mShareOverlayHandler = new Handler();
    private Runnable mShareOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onShareStarted(String url) {
        if (share_overlay != null) {
            // Each start posts another delayed hide without removing an earlier one, and the first
            // one to fire hides the overlay.
            share_overlay.setVisibility(View.VISIBLE);

            // Hide the overlay after a timeout in case the finish callback never arrives
            mShareOverlayHandler.postDelayed(mShareOverlayRunnable, REMOTE_DOWNLOAD_SUCCESS_SET_FLAG_MS + 500);
        }
    }

    @Override
    public void onShareFinished(boolean successful) {
        // Only a failure cancels the timer and hides the overlay at once; after a success the
        // overlay stays until the delayed hide runs.
        if (!successful) {
            if (mShareOverlayHandler != null) {
                mShareOverlayHandler.removeCallbacks(mShareOverlayRunnable);

                if (share_overlay != null) {
                    share_overlay.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean isShareUndergoing() {
        // The overlay's visibility doubles as the flag that a share is in progress.
        return share_overlay != null && share_overlay.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isLoginModalShowing() {
        return loginModal.isShowing();
    }

    @Override
    public void onRedirectRequired(TRedirect redirect, Map<String, String> redirectData) {
        // Only the URL redirect is acted on; other redirect types fall into the empty default
        // branch.
        if (redirect == null) {
            return;
        }

        switch (redirect) {

            case URL:
                String url = "";
                // If the key is missing, url stays an empty string and is still passed on. Only a
                // key mapped to null skips the opening.
                if (redirectData.containsKey(TRedirectKey.URL.key)) {
                    url = redirectData.get(TRedirectKey.URL.key);
                }

                if (url != null) {
                    Uri uri = Uri.parse(url);
                    // The URL is classed as internal or external by UrlNavigation.isInternalUri,
                    // and that class is passed on to openUrlInNewScreen.
                    TUrlNavigation urlNavigationType = UrlNavigation.isInternalUri(uri) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL;

                    openUrlInNewScreen(url, urlNavigationType);
                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        // From now on tabs are no longer in their first preloading
        isFirstPreloading = false;
        // Everything below runs on the UI thread, because this callback is also reached from
        // non-UI paths and it touches fragments and views.
        runOnUiThread(() -> {
            WebView wv = new WebView(MainActivity.this);
            // A throwaway WebView is created just to call clearCache(true); the WebView cache is
            // shared by the whole application, so this clears it for every tab.
            wv.clearCache(true);
            if (loggedIn) {
                jumpToFirstTab();

                // A fresh checklist is filled now that isFirstPreloading is false, so it receives
                // the tab URLs rather than only the login URL.
                mChecklist = new Checklist();
                mChecklist.setListener(MainActivity.this);

                addWebsitesToChecklist();

                // Release the current splashscreen before showing a new one
                continueReleaseSplashscreen();

                showSplashscreen();
                loginModal.hideModal();
                for (int i = 0; i < mTabContents.length; i++) {
                    BaseTabFragment tabContent = mTabContents[i];
                    // Preload webview tabs and slot 0 start loading. For slot 0 the index test
                    // alone is enough, since && binds tighter than ||.
                    if (tabContent instanceof FTabWebview && ((FTabWebview) tabContent).isTabPreload() || i == 0) {
                        tabContent.startUrlLoading();
                    }
                }

                // With nothing to track, no progress callback would ever end the splash, so it is
                // released here.
                if (mChecklist == null || mChecklist.getCount() == 0) {
                    // Release splashscreen modal if there are no pages to process
                    onInitialLoadingFinished();
                }
            } else {
                // After a logout the login modal opens in login mode, the libraries holding
                // private data are cleared, and every webview tab reloads.
                loginModal.showModal(LoginModal.MODE_LOGIN, AppConfig.instance().login.loginUrl);
                loginModal.onLoginStateChanged(false);
                HLibrariesWithPrivateData.clearLibraries(MainActivity.this);
                for (BaseTabFragment tabContent : mTabContents) {
                    if (tabContent instanceof FTabWebview) {
                        tabContent.startUrlLoading();
                    }
                }
            }
        });
    }


    /**
     * The top bar back button closes the login modal.
     */
    private View.OnClickListener mTopbarBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginModal.hideModal();
        }
    };

    private void init() {
        share_overlay = findViewById(R.id.share_overlay_content_view);
        frag_container = findViewById(R.id.splashscreen_frag_container);

        mUrlNav = new UrlNavigation(this, this);
        mFileDownloader = new FileDownloader(this);

        // The checklist and its listener are created before the splash, so progress reports have
        // somewhere to go from the start.
        mChecklist = new Checklist();
        mChecklist.setListener(this);

        showSplashscreen();
        App.timings.addSplit("splash screen is shown ");
    }

    private void continueSplashScreenCreate() {
        // Fetch login data from headers only if the plugin is available and network is available
        if (AppConfig.instance().general.isMlPluginAvailable && UNetwork.isNetworkAvailable(this)) {
            // The header request runs asynchronously; continueInit runs from its callbacks, or at
            // once when the login method is neither DEFAULT nor CONTENT.
            getLoginDataFromHeaders(this);
        } else {
            App.timings.addSplit("remote login method. If is not available ");
            continueInit();
        }
    }

    private void continueInit() {
        // If a login was persisted, skip first preloading and reset the plugin identifier to -1
        if (UPersistent.getBoolean(getApplicationContext(), "isLogin", false)) {
            isFirstPreloading = false;
            HUser.instance().setMlPluginIdentifier(getApplicationContext(), "-1");
        }

        if (UNetwork.isNetworkAvailable(this)) {
            // Without a network the splash is told to finish at once instead of tracking downloads
            // that cannot happen.
            setupChecklist();
        } else {
            mFragSplashscreen.finishLoadingImmediately();
            App.timings.addSplit("network If is not available ");
        }

        // Setup the tabs, whether there's network or not
        if (mTabs == null) {
            setUpTabs();
            App.timings.addSplit("setUpTabs ");
        }

        ArrayList<ConfTabItem> tabList = AppConfig.instance().tab.items;
        boolean hasOnlyAlertsTab =
                tabList.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(tabList.get(0).tabType);
        boolean shouldWaitForContentToBeLoaded = mChecklist != null
                && mChecklist.getCount() != 0
                && AppConfig.instance().navigation.waitForContentToBeLoaded;
        // The splash ends at once when there are no tabs, when the only tab is ALERTS, or when
        // waiting is disabled or nothing is tracked. For example, one ALERTS tab releases it here;
        // otherwise onProgressBarFinished does.
        if (tabList.size() == 0 || hasOnlyAlertsTab || !shouldWaitForContentToBeLoaded) {
            onInitialLoadingFinished();
        }
    }

    private void getLoginDataFromHeaders(final Context context) {

        // Only the DEFAULT and CONTENT login methods need the header; every other method continues
        // synchronously.
        if (AppConfig.instance().login.getLoginMethod() != ConfLogin.LoginMethod.DEFAULT
                && AppConfig.instance().login.getLoginMethod() != ConfLogin.LoginMethod.CONTENT) {
            continueInit();
            return;
        }

        OkHttpClient.Builder b = new OkHttpClient.Builder();

        // Both timeouts use the same constant from SlideWebviewClient, interpreted in seconds.
        b.readTimeout(SlideWebviewClient.LOGIN_DATA_HEADER_REQUEST_TIMEOUT, TimeUnit.SECONDS);
        b.connectTimeout(SlideWebviewClient.LOGIN_DATA_HEADER_REQUEST_TIMEOUT, TimeUnit.SECONDS);

        final Request request = new Request.Builder()
                .url(AppConfig.instance().general.remoteServerRootURL)
                .get()
                .header("User-Agent", " Canvas-Android")
                .build();

        CookieJar cookieJar = new HCookies();

        b.cookieJar(cookieJar);

        OkHttpClient okHttpClient = b.build();
        loginDataHeadersCall = okHttpClient.newCall(request);

        loginDataHeadersCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    continueInitOnUiThread();
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                App.timings.addSplit("remote login method. If is available ");

                // ignore the response body
                response.close();
                if (!response.isSuccessful()) {
                    continueInitOnUiThread();
                } else {
                    String loginDataHeader = "ml_username";
                    // A missing ml_username header gives null, and that null is stored as the
                    // plugin identifier as well.
                    final String cookieUserDataHeader = response.header(loginDataHeader, null);

                    HUser.instance().setMlPluginIdentifier(context.getApplicationContext(), cookieUserDataHeader);

                    // This runnable is queued on the main thread before the one in
                    // continueInitOnUiThread, so the login state and isFirstPreloading are updated
                    // before continueInit reads them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                if (HUser.instance().isLoggedIn()) {
                                    SlideWebviewClient.setLastLoginState(true);
                                    HLoginState.setLastKnownStateOfLogin(true);

                                    // Not showing preloading webviews
                                    isFirstPreloading = false;
                                }
                            }
                        }
                    });

                    continueInitOnUiThread();
                }
            }

            private void continueInitOnUiThread() {
                // Continue initialization on the UI thread
                try {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                continueInit();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes sure onInitialLoadingFinished opens the login modal at most once per activity
     * instance, even though it can run several times.
     */
    private boolean isLoginShowed = false;

    /**
     * Can run several times: from continueInit, onProgressBarFinished, onHtmlPage and
     * onLoginStateChanged. Releasing the splash is a no-op once the fragment is gone.
     */
    private void onInitialLoadingFinished() {
        Log.d(TAG, "Finished initial setup");
        // app is ready to interact with the user
        App.timings.addSplit("finish loading tabs that need to be preloaded ");
        continueReleaseSplashscreen();
        App.timings.addSplit("close splash screen ");

        // On launch, check if there is an existing session, and if there is, hide the login screen
        SharedPreferences settings = getSharedPreferences("login_state_prefs", Context.MODE_PRIVATE);
        boolean isLoggedInOnCookies = settings.getBoolean("login_state", false);


        // Login is shown when the modal is enabled and the user is not logged in. A launch from a
        // notification URL with a stored login_state of true skips it, so that URL can open
        // without the modal on top.
        boolean showLogin = MLogin.instance().isModalEnabled() && !HUser.instance().isLoggedIn();
        // Only show login after splashscreen is removed & login is allowed & if not coming from push notification
        if (showLogin && (!getIntent().hasExtra("urlNotification") || !isLoggedInOnCookies) && !isLoginShowed) {
            isLoginShowed = true;

            loginModal.showModal();
            App.timings.addSplit("show login if needed ");
        }

        if (MWelcomeScreen.instance().isModalEnabled(this)) {
            welcomeScreenModal.showModal();
            App.timings.addSplit("welcome screen if it is available ");
        } else {
            // Libraries with private data start here only when no welcome screen is due.
            HLibrariesWithPrivateData.initLibraries(this);
        }

        if (mTabs != null) {
            mTabs.contentViewChanged();

            mTabs.onInitialLoadingFinished();
        }

        if (getIntent().hasExtra("fromNotification")) {
            boolean currentlyConnected = true;
            // When login is required on start and the user is logged out, the notification target
            // is not opened yet, because the login modal is expected to be in front.
            if (AppConfig.instance().login.isEnabled && AppConfig.instance().login.showLoginOnStart && !HUser.instance().isLoggedIn()) {
                currentlyConnected = false;
            }
            if (currentlyConnected) {
                if (getIntent().hasExtra("urlNotification")) {
                    //Notification has url
                    openUrlFromPushOrLinking(getIntent().getStringExtra("urlNotification"));
                } else {
                    //Notification doesn't have url, so open alerts tab
                    mTabs.jumpToAlertsTab();
                }

            }
        }

        if (getIntent().hasExtra("app_link_url")) {
            openUrlFromPushOrLinking(getIntent().getStringExtra("app_link_url"));
        }

        loadTabsWhichWereNotLoadedPreviously();

        if (shouldCheckLogin()) {
            // shouldCheckLogin comes from the base class; a login check starts only if one is not
            // already running.
            MLogin.instance().checkLoginStateIfNotAlreadyChecking();
        }

        HLibrariesWithPrivateData.promptPushNotifications();
    }

    private void loadTabsWhichWereNotLoadedPreviously() {
        //Load all tabs that were not preloaded during splash screen
        if (!isFirstPreloading || AppConfig.instance().login.showConnectScreenBackBtn || !AppConfig.instance().login.isEnabled || !AppConfig.instance().login.showLoginOnStart) {
            // The loop starts at 1 because slot 0, the first tab, is handled by the on-init
            // loading and the login paths.
            for (int i = 1; i < mTabContents.length; i++) {
                BaseTabFragment tabContent = mTabContents[i];
                if (tabContent instanceof FTabWebview && !((FTabWebview) tabContent).isTabPreload()) {
                    tabContent.startUrlLoading();
                }
            }
        }
    }

    private void showSplashscreen() {
        try {
            mFragSplashscreen = new SplashscreenFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splashscreen_frag_container, mFragSplashscreen)
                    .commit();
            // The commit is executed right away, so the fragment is added before the container is
            // shown and before callers use mFragSplashscreen.
            getSupportFragmentManager().executePendingTransactions();
            UViews.makeVisible(frag_container);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void continueReleaseSplashscreen() {
        // Finish the splash screen fragment
        if (mFragSplashscreen != null) {

            try {
                mFragSplashscreen.finishLoadingImmediately();

                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(mFragSplashscreen)
                        .commit();

                // Clearing the field makes later release calls no-ops and stops progress callbacks
                // from reaching the removed fragment. If commit throws, the field keeps its value.
                mFragSplashscreen = null;
                UViews.makeGone(frag_container);
            } catch (IllegalStateException e) {
                Log.e(TAG, Objects.requireNonNull(e.getMessage()));
            }
        }
    }

    private void setupChecklist() {
        // Page URLs are registered first, then the tab bar icons, and each of them counts toward
        // the splash progress.
        addWebsitesToChecklist();

        cacheTabBarIcons();
    }

    private void cacheTabBarIcons() {
        if (AppConfig.instance().tab.items.size() > 0) {
            for (ConfTabItem tabItemData : AppConfig.instance().tab.items) {
                if (tabItemData != null && UString.stringExists(tabItemData.iconURL)) {
                    // Each icon URL is registered before its download starts, so it counts as
                    // pending even if the download finishes quickly.
                    mChecklist.set(tabItemData.iconURL);
                    downloadAndCachedTabIcon(tabItemData.iconURL);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void preloadTabs() {
        // If available, start preloading webviews
        mChecklist.set("Preloading");
        FPreloadingWebview.initialSetup(getSupportFragmentManager(), findViewById(R.id.preloading_viewstub),
                mChecklist, mFragSplashscreen);
    }

    private void addWebsitesToChecklist() {
        // On a first preloading where login is required on start, the login page is the only
        // entry.
        if (isFirstPreloading && !AppConfig.instance().login.showConnectScreenBackBtn && AppConfig.instance().login.isEnabled && AppConfig.instance().login.showLoginOnStart) {
            mChecklist.set(AppConfig.instance().login.loginUrl);
        } else {
            ArrayList<ConfTabItem> jsonTabItemDatas = AppConfig.instance().tab.items;
            if (jsonTabItemDatas.size() != 0
                    && !(jsonTabItemDatas.size() == 1
                    && ConfTabItem.JsonTabItemType.ALERTS.isType(jsonTabItemDatas.get(0).tabType))) {
                // first is cleared after the first list item whatever its type. With items
                // [ALERTS, A not preload, B preload], only B is added, because A is no longer the
                // first item.
                boolean first = true;
                for (ConfTabItem jsonTabItemData : jsonTabItemDatas) {
                    if (jsonTabItemData != null
                            && !ConfTabItem.JsonTabItemType.ALERTS.isType(jsonTabItemData.tabType)
                            && UString.stringExists(jsonTabItemData.url)) {
                        // The first tab is always added, the others only when preloaded
                        if (jsonTabItemData.preload || first) {
                            mChecklist.set(jsonTabItemData.url);
                        }
                    }
                    first = false;
                }
            }
        }
    }

    private void downloadAndCachedTabIcon(String url) {
        if (UString.stringExists(url)) {
            // The cached icon file is named after the MD5 of its URL, so the same URL always maps
            // to the same file.
            File tempFile = HRemoteImageCache.getIconFilePath(this, UMisc.md5(url));

            if (mChecklist != null) {
                mChecklist.set(url);
            }

            if (tempFile == null || !tempFile.exists()) {
                // keep references to targets in the checklist, so they don't get
                // garbage collected and are never called when image is loaded
                final String finalUrl = url;
                Target target = HRemoteImageCache.downloadAndCachedIcon(this, url, tempFile,
                        new HRemoteImageCache.IRemoteImageCacheListener() {
                            @Override
                            public void onFinished(Target target, File tempFile, String url, boolean success) {
                                // release the keep references to targets in the checklist
                                releaseTargetReference(target);

                                if (mChecklist != null && mFragSplashscreen != null) {
                                    // The download result is written back under the original URL
                                    // as DONE_SUCCESS or DONE_FAIL at 100, and only while the
                                    // splash is still shown.
                                    mFragSplashscreen.setProgress(mChecklist.set(finalUrl, success ? TChecklistState.DONE_SUCCESS : TChecklistState.DONE_FAIL, 100));
                                }
                            }
                        });
                keepTargetReference(target);
            } else if (mChecklist != null && mFragSplashscreen != null) {
                // An icon already on disk is marked done at once, without a download.
                mFragSplashscreen.setProgress(mChecklist.set(url, TChecklistState.DONE_SUCCESS, 100));

                Log.d(TAG, "Icon already cached :: " + url);
            }
        }
    }

    /**
     * keep references to targets in the checklist, so they don't get garbage collected
     * and are never called when the image is loaded
     */
    private void keepTargetReference(Target target) {
        Log.d(TAG, "Target added :: " + target);
        if (target != null) {
            // The list is created on the first use; onDestroy clears it and sets it back to null.
            if (mTargets == null) {
                mTargets = new ArrayList<>();
            }

            mTargets.add(target);
        }
    }

    /**
     * release the keep references to targets in the checklist
     */
    private void releaseTargetReference(Target target) {
        Log.d(TAG, "Target removed :: " + target);
        if (target != null && mTargets != null) {
            mTargets.remove(target);
        }
    }

    @SuppressWarnings("unused")
    private boolean soloPageExists() {
        ArrayList<ConfTabItem> tabList = AppConfig.instance().tab.items;

        // Returns true when there are no tabs or when the only tab is ALERTS, the same test
        // continueInit uses to release the splash at once.
        return tabList.size() == 0
                || (tabList.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(tabList.get(0).tabType));
    }

    @Override
    public View.OnClickListener getTopbarBackClickListener() {
        return mTopbarBackClickListener;
    }

    /**
     * No footer browser controls are provided by this screen; the back, forward and share
     * listeners are all null.
     */
    @Override
    public View.OnClickListener getFooterBrowserBackClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getFooterBrowserFwClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getFooterShareClickListener() {
        return null;
    }

    private void setUpTabs() {
        // This activity is passed as both constructor arguments, then setupTabs builds the tab
        // bar.
        mTabs = new HTabs(this, this);
        mTabs.setupTabs(this);
    }

    public void openUrlInNewScreen(final String url, TUrlNavigation type) {
        // A redirect can arrive before continueInit has run, so the tab bar is built on demand
        // here.
        if (mTabs == null) {
            setUpTabs();
        }

        // Ignore social login urls ending with error
        if (isSocialLoginUrl(url) && url.contains("error")) {
            return;
        }

        // Positions beyond the five slots fall back to the linking content. The value is used only
        // in the analytics log below.
        BaseTabFragment fCurrentTab = mTabs.getCurrentSelectedTab().position < mTabContents.length ? mTabContents[mTabs.getCurrentSelectedTab().position] : mLinkingContent;

        try {
            StringBuilder tabs = new StringBuilder();
            for (BaseTabFragment tab : mTabContents) {
                tabs.append(tab).append(" ");
            }

            HAnalytics.instance().safeLog("openUrlInNewScreen :: fCurrentTab = [" + fCurrentTab + "] tabs = [" + tabs + "] " + "type = [" + type + "] url = [" + url + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Create intent and start activity to open in a new screen
        if (MLogin.instance().isLogoutCompleteUrl(url)) {
            // Cookie-based login methods log out directly; the others show the logout modal.
            if (AppConfig.instance().login.getLoginMethod() == ConfLogin.LoginMethod.COOKIE_COUNT || AppConfig.instance().login.getLoginMethod() == ConfLogin.LoginMethod.COOKIE_NAME) {
                MLogin.performOverrideLogout(this, this);
            } else {
                loginModal.showModal(LoginModal.MODE_LOGOUT, url);
            }
        } else if (MLogin.instance().isConnectUrl(url)) {
            boolean isLogin = MLogin.instance().isLoginUrl(url);
            // Connect URLs open the modal in login mode when they are also login URLs, otherwise
            // in connect mode.
            loginModal.showModal(isLogin ? LoginModal.MODE_LOGIN : LoginModal.MODE_CONNECT, url);
        } else {
            // Every other URL is classified off the UI thread on the shared thread pool, with this
            // activity as the ILinkType listener.
            new LinkTypeCheckingTask(url, type, getApplicationContext(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onHtmlPage(final String url, TUrlNavigation type) {
        String tab_label;
        try {
            // The label of the selected tab goes to LinkActivity as root_label; if reading it
            // fails, the literal "root_label" is sent.
            tab_label = mTabs.getCurSelectedTabLabel();
        } catch (Exception e) {
            e.printStackTrace();
            tab_label = "root_label";
        }

        boolean fromApplink = getIntent().hasExtra("app_link_url");
        boolean fromPush = getIntent().hasExtra("fromNotification");


        Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a LinkActivity already at the top instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("url_type", type);
        intent.putExtra("need_to_preload", true);
        intent.putExtra("root_label", tab_label);
        // The top bar is forced on for any push launch. For app links it is forced on only when
        // the link is non-empty and app-link top bars are enabled, since || binds looser than &&.
        intent.putExtra("topbar_force_show", (fromApplink && getIntent().getStringExtra("app_link_url") != null && !getIntent().getStringExtra("app_link_url").isEmpty()) && AppConfig.instance().navigation.isTopbarEnabledForAppLinks || fromPush);
        startActivityForResult(intent, ACTIVITY_RESULT_LOGIN_CODE);

        if (AppConfig.instance().navigation.enableWebviewTransitionAnimation)
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_still);

        // A page opened while the splash is still up ends the startup phase, so the splash does
        // not remain behind LinkActivity.
        if (mFragSplashscreen != null) {
            onInitialLoadingFinished();
        }
    }

    @Override
    public void onFilePage(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The link type task reported a downloadable file, and the shared downloader handles it.
        mFileDownloader.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from LinkActivity re-applies the login state, so a login done on that
        // screen reloads or locks the tabs here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_LOGIN_CODE) {
                onLoginStateChanged(HUser.instance().isLoggedIn());
            }
        }
    }

    public BaseTabFragment getTab(int num) {
        // num is a 0-based slot index. An index past the last slot returns null, and so does an
        // empty slot.
        if (num >= mTabContents.length) {
            return null;
        }
        return mTabContents[num];
    }

    public HTabs getHTabs() {
        return mTabs;
    }

    @Override
    public boolean canLoadSingleton() {
        // Always answers false.
        return false;
    }

    @Override
    public void bringToForeground() {

    }

    @Override
    public void sendToBackground() {

    }

    @Override
    public String getHostOfLastInternalLink() {
        // Always returns null; this activity keeps no host for the last internal link.
        return null;
    }

    @Override
    public boolean loadingUrl(String url, TUrlNavigation urlNavigation, Fragment fragment) {
        // Always answers false, without inspecting the URL.
        return false;
    }

    @Override
    public void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus status) {

    }

    @Override
    public void onConfigSingletonSetupFinished(boolean hasConfigChanges) {
    }

    @Override
    public void onPageCommitVisible(ISlideWebView view, String url, Fragment fragment) {
    }

    @Override
    public void onReceivedError(ISlideWebView view, int errorCode, String description, String failingUrl, Fragment fragment) {
    }

    @Override
    public boolean canDisplayProgressBar() {
        // Progress bars are always allowed on this screen.
        return true;
    }

    @Override
    public void onSplashscreenFlowFinished() {

    }

    @Override
    public void onMultiConfiguration(String title) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onTabBarHeightChanged(int height) {

    }

}
