/*
 * Builds a full-screen login overlay in code, a back button above a WebView, and attaches it to
 * the activity's content view the first time it is shown. Every page that the modal or the tab web
 * views report is passed to MLogin.checkLoginState with the activity as listener, so a detected
 * change reaches the activity. With the CONTENT method, the page's HTML is pulled out through
 * JavaScript for that check. The modal's load progress goes to the activity as tab progress. The
 * constructor also registers the activity with MLogin, so build the modal once the activity is
 * ready.
 */
package com.landaria.loginregister;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.activities.BaseActivity;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.webview.SlideWebviewClient;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

/**
 * A WebView over the whole activity for login (mode 0), connect (1) and logout (2). Pages of the
 * modal and of the tabs are checked by {@link MLogin}; a change of the login state goes to the
 * activity's onLoginStateChanged.
 */
public class LoginModal {

    public static final int MODE_LOGIN = 0;
    public static final int MODE_CONNECT = 1;
    public static final int MODE_LOGOUT = 2;

    private final BaseActivity mActivity;
    private LinearLayout mRoot;
    private Button mBackButton;
    private WebView mWebView;

    /**
     * When the modal is to show after the splash, its login page loads at once, and its progress is
     * what the splash waits for.
     */
    public LoginModal(BaseActivity activity) {
        mActivity = activity;
        // This also makes the activity the listener for MLogin's cookie-based checks in
        // checkLoginStateIfNotAlreadyChecking.
        MLogin.instance().setListener(activity);
        createView();
        // The page loads before the view is attached, so a later showModal for an unchanged url
        // does not load it again.
        if (MLogin.instance().isModalEnabled() && !HUser.instance().isLoggedIn()) {
            mWebView.loadUrl(AppConfig.instance().login.loginUrl);
        }
    }

    private void createView() {
        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(Color.WHITE);
        // Clickable, so touches stop at the overlay instead of reaching the views beneath it.
        mRoot.setClickable(true);

        mBackButton = new Button(mActivity);
        mBackButton.setText("Back");
        // If the activity is not an ILinkCommunicator, the button has no listener and does
        // nothing.
        if (mActivity instanceof ILinkCommunicator) {
            mBackButton.setOnClickListener(((ILinkCommunicator) mActivity).getTopbarBackClickListener());
        }
        mRoot.addView(mBackButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(mActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Both start and finish are checked, since the url-based methods need no page
                // content.
                check(url, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                check(url, null);
                // Only CONTENT needs the markup; evaluateJavascript delivers it as a JSON-quoted
                // string, which is why it goes through SlideWebviewClient.unquote before the
                // check.
                if (AppConfig.instance().login.getLoginMethod() == ConfLogin.LoginMethod.CONTENT) {
                    view.evaluateJavascript("document.documentElement.outerHTML", html -> check(url, SlideWebviewClient.unquote(html)));
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Reported with a null fragment and a blank ConfTabItem, so the activity receives
                // the modal's progress through its tab progress hook.
                if (mActivity instanceof IMainCommunicator) {
                    ((IMainCommunicator) mActivity).onTabContentProgress(null, view.getUrl(), new ConfTabItem(), progress);
                }
            }
        });
        // Height 0 with weight 1 lets the WebView fill the space the back button leaves.
        mRoot.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void showModal() {
        showModal(MODE_LOGIN, AppConfig.instance().login.loginUrl);
    }

    public void showModal(int mode, String url) {
        // Attached only on the first show; later calls reuse the same view.
        if (mRoot.getParent() == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            content.addView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Connect and logout can always be closed, while login shows the back button only if
        // showConnectScreenBackBtn is set. For example, MODE_LOGOUT gives VISIBLE whatever the
        // config says.
        boolean closable = mode != MODE_LOGIN || AppConfig.instance().login.showConnectScreenBackBtn;
        mBackButton.setVisibility(closable ? View.VISIBLE : View.GONE);
        mRoot.setVisibility(View.VISIBLE);
        // Raises the overlay above any views added to content after it.
        mRoot.bringToFront();
        // url must not be null; a page already shown is not reloaded, so its history stays.
        if (!url.equals(mWebView.getUrl())) {
            mWebView.loadUrl(url);
        }
    }

    public void hideModal() {
        // The view stays attached and is only hidden, so isShowing turns false and the next
        // showModal reuses it.
        mRoot.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mRoot.getParent() != null && mRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * While showing, back walks the modal's history and goes no further.
     */
    public boolean onBackPress() {
        // Returns false so the activity handles back itself while the modal is hidden.
        if (!isShowing()) {
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
        // Returns true even with no history, so back alone never leaves the modal.
        return true;
    }

    /**
     * The four tab web view hooks all lead to the same check; only onHTMLObtained supplies markup,
     * which the CONTENT method needs.
     */
    public void handleCanLoadUrl(String url, TUrlNavigation urlType, Fragment fragment) {
        check(url, null);
    }

    public void onPageStartedLoading(ISlideWebView webView, String url, UrlNavigation urlNavigation, Fragment fragment) {
        check(url, null);
    }

    public void onPageFinishedLoading(ISlideWebView webView, String url, UrlNavigation urlNavigation, Fragment fragment) {
        check(url, null);
    }

    public void onHTMLObtained(ISlideWebView webView, String html, Fragment fragment) {
        check(webView.getUrl(), html);
    }

    /**
     * After a logout the modal starts a new history with the login page.
     */
    public void onLoginStateChanged(boolean loggedIn) {
        if (!loggedIn) {
            // Clearing the history keeps onBackPress from walking back into pages from the
            // logged-in session.
            mWebView.clearHistory();
        }
    }

    private void check(String url, String html) {
        // The activity serves as both context and listener, so a change reaches its
        // onLoginStateChanged directly.
        MLogin.instance().checkLoginState(mActivity, url, html, mActivity);
    }
}
