/*
 * A WebChromeClient that serves the app's WebView. It passes file choosing, JS alerts and page
 * progress to the IWebViewToParentComm callback. It shows full-screen video inside the parent's
 * full-screen layout, and it answers page requests for location, camera and microphone with
 * runtime permission prompts. Pages that open a new window get a second WebView inside an
 * AlertDialog; that WebView's client sorts each URL into social login, login completion or other
 * links, and other links go to the opening view. webViewMain is only set in onProgressChanged, so
 * the popup paths that load into it rely on a progress event having come first.
 */
package com.landaria.webview;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfRegexIEItem;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.BaseActivity;
import com.landaria.ui.activities.LauncherActivity;
import com.landaria.ui.activities.MainActivity;
import com.landaria.utils.UDebug;
import com.landaria.webview.bridges.BlobDownloadInterface;
import com.landaria.webview.interfaces.IWebViewToParentComm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SlideWebChromeClient extends WebChromeClient {

    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private IWebViewToParentComm mCallback;
    private Fragment mFrag;
    private boolean facebookTokenWasSend = false;
    /**
     * Context used to build the popup's dialogs and to create each new popup client; the popup
     * WebView itself is built from its application context.
     */
    private Context contextPop;
    /**
     * The last social-login URL without "error"; a later social URL that contains "error" is sent
     * back here.
     */
    private String socialLoginUrl;
    /**
     * The last social-login URL that is neither a Google accounts page nor the Google Pay request
     * page; a later pay request URL is sent back here.
     */
    private String paymentLink;
    /**
     * Set by the popup client when login completes, and loaded into webViewMain when the popup is
     * cancelled or closed.
     */
    private String loginSuccessUrl;
    private WebView webViewMain;

    private WebView webViewPop;
    private boolean mIsFullScreen;

    /**
     * Static, so a popup's own client, which is a separate instance, can dismiss the loader that
     * the opener showed.
     */
    private static AlertDialog alertDialogLoader;
    /**
     * The dialog that hosts the popup WebView; it is set before the popup loads anything, so the
     * popup client can dismiss or cancel it.
     */
    private AlertDialog alertDialog;
    public SlideWebChromeClient(IWebViewToParentComm callback, Fragment fragment, Context contextPop) {
        mCallback = callback;
        mFrag = fragment;
        this.contextPop = contextPop;
    }


    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return mCallback.getFileUploadHelper().onShowFileChooser(view, filePathCallback, fileChooserParams);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Recorded on every progress event, because the popup code later reloads this view or
        // loads URLs into it.
        webViewMain = view;
        UDebug.log("SlideWebChromeClient progress :: "+progress+" | "+view.getUrl());
        super.onProgressChanged(view, progress);
        if (mCallback != null) {

            // Runs on every event at 80 or above, so progress 80, 90 and 100 give three calls to
            // chromeClientFirstTimeFullyLoaded and three loader dismissals.
            if (progress>=80) {
                if (alertDialogLoader != null) {
                    alertDialogLoader.dismiss();
                }
                mCallback.chromeClientFirstTimeFullyLoaded();
            }

            // Every progress value is forwarded, below 80 as well.
            mCallback.onWebViewPageProgressChanged(progress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return mCallback.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // always true
        UDebug.log("SlideWebChromeClient CONSOLE "+consoleMessage.message());
        // Returning true marks the message as handled, so WebView does not also log it itself.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        RelativeLayout mFullScreenLayout = mCallback.getFullScreenLayout();
        // With no full-screen layout the request is ignored, and neither the view nor its callback
        // is stored.
        if (mFullScreenLayout==null)
            return;

        mCustomView = view;
        mCustomViewCallback = callback;
        // exitFullScreen checks this flag to decide whether there is anything to close.
        mIsFullScreen = true;
        mFullScreenLayout.setVisibility(View.VISIBLE);
        mFullScreenLayout.addView(mCustomView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mCallback.onToggleFullScreen(mIsFullScreen);
    }

    @Override
    public void onHideCustomView() {
        mCustomView = null;
        mIsFullScreen = false;
        RelativeLayout mFullScreenLayout = mCallback.getFullScreenLayout();
        if (mFullScreenLayout!=null) {
            mFullScreenLayout.setVisibility(View.INVISIBLE);
            mFullScreenLayout.removeAllViews();
        }
        // Tells WebView that its custom view was removed, so the page can leave full-screen mode
        // too.
        if (mCustomViewCallback!=null)
            mCustomViewCallback.onCustomViewHidden();
        mCallback.onToggleFullScreen(mIsFullScreen);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

        // Set flag for user permission and display alert confirm for GPS
        callback.invoke(origin, AppConfig.instance().appPermissions.enableLocation, false);
        // The page was already answered from the config flag, with retain false so each new
        // request comes back here; the GPS dialog and permission request below only affect later
        // requests.
        final LocationManager manager = (LocationManager) mFrag.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            buildAlertMessageNoGps();

        // Ask for the location permission if it has not been granted yet
        getGeoLocationPermission();

    }

    /**
     * Build alert message: no gps
     */
    private void buildAlertMessageNoGps(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(mFrag.getActivity());
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings; nothing here waits for the result.
                        mFrag.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    private void getGeoLocationPermission(){
        // A request goes out only when neither fine nor coarse location is granted.
        if (ActivityCompat.checkSelfPermission(mFrag.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mFrag.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            int REQUEST_PERMISSION_LOCATION = 10;
            // When the system says a rationale is due, no request is made at all.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mFrag.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
                mFrag.getActivity().requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);

        }
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {

        // Only the app's own pages get the camera or microphone
        if (!isInternalUri(request.getOrigin())) {
            request.deny();
            return;
        }
        List<String> permsToGrant = new ArrayList<>();

        // Only video and audio capture are handled; any other requested resource is left out of
        // the grant.
        for(String permission : request.getResources()) {
            switch (permission) {
                case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                    // Past this the app holds the permission; else the page's request is answered
                    // once the user has answered the app's request
                    if (getCameraPermission(request)) return;
                    permsToGrant.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                    break;

                case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                    if (getAudioPermission(request)) return;
                    permsToGrant.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
                    break;
            }
        }

        // A page asking only for resources that are not handled here ends up with an empty list
        // and is denied.
        if (permsToGrant.size() > 0) {
            request.grant(permsToGrant.toArray(new String[0]));

        }else
            request.deny();
    }
    /**
     * Returns true when it has started a runtime request, which tells the caller to return without
     * answering the page yet.
     */
    private boolean getCameraPermission(PermissionRequest request){
        if (ContextCompat.checkSelfPermission(mFrag.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Also forms the registry key "permission10".
            int REQUEST_PERMISSION_CAMERA = 10;
            requestPermission(request, android.Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA);
            return true;
        }
        return false;
    }
    private boolean getAudioPermission(PermissionRequest request){
        if (ContextCompat.checkSelfPermission(mFrag.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Also forms the registry key "permission11".
            int REQUEST_PERMISSION_AUDIO = 11;
            requestPermission(request, Manifest.permission.RECORD_AUDIO, REQUEST_PERMISSION_AUDIO);
            return true;
        }
        return false;
    }
    // A grant asks the page's request again, a refusal denies it
    private void requestPermission(PermissionRequest request, String permission, int requestCode){
        // The result re-runs onPermissionRequest, which checks every resource again. If a page
        // asks for video and audio and the app holds neither, the camera prompt comes first; once
        // it is granted, the second pass prompts for audio, and once that is granted the third
        // pass grants both.
        mFrag.requireActivity().getActivityResultRegistry().register("permission" + requestCode, new ActivityResultContracts.RequestPermission(),
                granted -> { if (granted) onPermissionRequest(request); else request.deny(); }).launch(permission);
    }

    /**
     * Returns true only when it closed full-screen mode, so the caller knows whether the call did
     * anything.
     */
    public boolean exitFullScreen(){
        if (mIsFullScreen) {
            onHideCustomView();
            return true;
        }

        return false;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      UDebug.log("SlideWebChromeClient :: "+view.getUrl());
      // The opener and the popup are also stored in static LauncherActivity fields; onCloseWindow
      // destroys the popup through that static.
      LauncherActivity.webViewParent = view;
        LauncherActivity.webViewPop = webViewPop = new WebView(contextPop.getApplicationContext());

        webViewPop.setWebViewClient(new WebViewClient() {
        // Keeps the opening view, since the view parameter of shouldOverrideUrlLoading below is
        // the popup.
        WebView viewOutside = view;

        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            // On API 26 and later, a render process that was killed but did not crash only
            // destroys the popup. A crash, or any gone event on older versions, reloads
            // webViewMain. Returning true keeps the app process alive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!detail.didCrash()) {
                        if (webViewPop!=null) {
                            webViewPop.destroy();
                            webViewPop = null;
                        }
                    return true;
                }
            }
            webViewMain.reload();
            return true;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isSocialLogin = false;

            ArrayList<ConfRegexIEItem> rules = AppConfig.instance().regexSocialLogin.rules;

			String urlWithoutParams = url.split("\\?")[0];

			if (rules.size() > 0) {

				// Every rule is tried, and any full match marks the URL as social login.
				for (int i = 0, num_rules = rules.size(); i < num_rules; i++) {

					Pattern pattern = rules.get(i).regexPattern;

					if (pattern != null) {

						Matcher mRegexMatcher = pattern.matcher(urlWithoutParams);

						if (mRegexMatcher.matches()){
							   isSocialLogin = true;
                        }

					}

				}

			}


            if (isSocialLogin && !url.contains("error"))
                socialLoginUrl = url;

            if (isSocialLogin && !url.contains("https://accounts.google") && !url.contains("https://pay.google.com/gp/p/ui/pay#request"))
                paymentLink = url;

            // A social URL that contains "error" is swapped for the last good social URL. url is
            // reassigned, so the checks below see the swapped value.
            if (isSocialLogin && url.contains("error") && socialLoginUrl!=null){
                url = socialLoginUrl;
                view.loadUrl(socialLoginUrl);
            }


            if (isSocialLogin && url.contains("https://pay.google.com/gp/p/ui/pay#request") && paymentLink!=null){
                url = paymentLink;
                view.loadUrl(paymentLink);
            }

            // Login is complete on a configured completion URL or on the app's start URL.
            // Cancelling fires the dialog's cancel listener, which destroys the popup and loads
            // loginSuccessUrl into webViewMain.
            if (MLogin.isLoginCompleteUrl(url) || url.equals(getUrlAfterReloadApp())) {
                loginSuccessUrl = url;
                alertDialog.cancel();
            }else {

                if (isSocialLogin) {
                    // With the "webview" opening method, the popup is closed and the URL opens in
                    // a new in-app screen; with any other method it stays in the popup, and
                    // Facebook pages may get the token posted to the opener.
                    if (AppConfig.instance().regexSocialLogin.regexSocialLoginOpeningMethod.equals("webview")){
                        if (mFrag.getActivity() instanceof MainActivity) {
							alertDialog.dismiss();
                            ((MainActivity) mFrag.getActivity()).openUrlInNewScreen(url, TUrlNavigation.INTERNAL);
						}
                    } else {
                        if (url.contains("facebook") && mFrag.getActivity() instanceof BaseActivity) {
                            String token = ((BaseActivity) mFrag.getActivity()).getFacebookAccessToken();
                            // facebookTokenWasSend is per instance, so the token is posted at most
                            // once for each client.
                            if (token!=null && !facebookTokenWasSend) {
                                facebookTokenWasSend = true;

                                String m = "window.postMessage({ token: '" + token + "' }, '*');";
                                viewOutside.evaluateJavascript(m, null);

                            }

                        }
                    }
                }
                else {

                    // A link that is not social login closes the popup with dismiss rather than
                    // cancel, so the cancel listener does not run, and the link loads in the
                    // opener instead.
                    alertDialog.dismiss();
                    String prev = viewOutside.getUrl();

                    if (url.contains("blob:")) {
                        // A blob URL is turned by BlobDownloadInterface into a URL the opener can
                        // load.
                        viewOutside.loadUrl(BlobDownloadInterface.getBase64StringFromBlobUrl(url));
                    } else {
                        viewOutside.loadUrl(url);
                    }

                    // When external links must not open in the app, a link that is neither
                    // internal nor a printing match is undone: the opener reloads and goes back to
                    // its previous URL.
                    if (!AppConfig.instance().navigation.openExternalLinksInApp) {
                        Uri uri = Uri.parse(url);

						// The printing regex is compiled on each call and uses find, so a match
						// anywhere in the URL counts.
						boolean isDownload = AppConfig.instance().printing.isEnabled && Pattern.compile(AppConfig.instance().printing.regex).matcher(url).find();
                          boolean isInternal = MLogin.instance().isConnectUrl(url) || MLogin.instance().isLogoutCompleteUrl(url) || isInternalUri(uri);

						if (!isInternal && !isDownload) {
                            viewOutside.reload();
                            viewOutside.loadUrl(prev);
                        }
                    }

                }

            }

            // if false is returned webviewclient will handle loading of url
            return false;
        }
    });

        // set cookies and device specs
        // --------------------------------------------------------------------
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are turned on globally and for third parties in the popup, so cookies set during
        // the popup flow are kept.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webViewPop,true);

        WebSettings settings = webViewPop.getSettings();

        webViewPop.setVerticalScrollBarEnabled(false);
        webViewPop.setHorizontalScrollBarEnabled(false);

        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setEnableSmoothTransition(true);
        // The popup uses this fixed user agent in place of WebView's default.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 4 (5G) Build/TQ2A.230505.002) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.5 Mobile/15E148 Safari/604.1");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // --------------------------------------------------------------------

        webViewPop.setWebChromeClient(new SlideWebChromeClient(mCallback,mFrag, contextPop));
        // A new dialog and a new loader are made for each popup, and the static loader is
        // replaced, so the last popup's loader is the one that gets dismissed.
        alertDialog = new AlertDialog.Builder(contextPop,R.style.CustomAlertDialog).create();
        alertDialogLoader = new AlertDialog.Builder(contextPop,R.style.CustomAlertDialog).create();
        // The popup WebView becomes the whole content of the dialog.
        alertDialog.setView(webViewPop);
        LauncherActivity.alertDialog = alertDialog;
        alertDialog.setOnCancelListener(dialog -> {
            webViewPop.destroy();
            dialog.dismiss();
            webViewMain.loadUrl(loginSuccessUrl);
        });

        alertDialog.show();
        // The loader is shown over the popup until a progress event at 80 or above dismisses it.
        showAlertLoading(contextPop);
        // Clearing these flags lets the dialog take focus and keyboard input, which form fields in
        // the popup need.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // The new window is handed back through the message's WebViewTransport; returning true
        // tells WebView that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

        transport.setWebView(webViewPop);
        resultMsg.sendToTarget();

        return true;

    }

    /**
     * A URI that is not http or https is never internal. Otherwise the first regexIE rule that
     * fully matches the query-free URL decides. With no match, the host must equal the main page
     * host or end with "." plus it: with main host shop.example.com, m.shop.example.com is
     * internal and example.com is not.
     */
    public static boolean isInternalUri (Uri uri) {
        boolean isInternal = false;

        String scheme = uri.getScheme();

        if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {

            ArrayList<ConfRegexIEItem> rules = AppConfig.instance().regexIE.rules;

            String urlWithoutParams = uri.toString().split("\\?")[0];

            if (rules.size() > 0) {

                for (int i = 0, num_rules = rules.size(); i < num_rules; i++) {

                    Pattern pattern = rules.get(i).regexPattern;

                    if (pattern != null) {

                        Matcher mRegexMatcher = pattern.matcher(urlWithoutParams);

                        if (mRegexMatcher.matches()) {
                            return rules.get(i).isInternal;
                        }

                    }

                }

            }

            String host = uri.getHost();
            Uri mainPageUri = Uri.parse(AppConfig.instance().general.mainPageURL);
            String mainPageHost = mainPageUri.getHost();

            if (host != null && (host.equals(mainPageHost) || host.endsWith("." + mainPageHost)))
                isInternal = true;
        }

        return isInternal;

    }

    /**
     * The start URL is the first tab's URL when tabs are configured, else the main page URL.
     */
    private  String getUrlAfterReloadApp() {
        String urlAfterReload;
        if (AppConfig.instance().tab.items.size()>0) {
            urlAfterReload = AppConfig.instance().tab.items.get(0).url;
        } else {
            urlAfterReload = AppConfig.instance().general.mainPageURL;
        }
        return urlAfterReload;
    }

    public void showAlertLoading(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.loading_dialog, null);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        // mutate gives this bar its own drawable, so the tint does not reach other bars that share
        // the resource.
        Drawable mProgressDrawable = progressBar.getIndeterminateDrawable().mutate();
        // Color.parseColor throws IllegalArgumentException if the configured spinner color cannot
        // be parsed.
        mProgressDrawable.setColorFilter(Color.parseColor(AppConfig.instance().styling.spinnerColor), PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(mProgressDrawable);
        alertDialogLoader.setView(dialogView);
        // Cancelling the loader also cancels the popup dialog, which runs that dialog's cancel
        // listener.
        alertDialogLoader.setOnCancelListener(dialog -> {
            dialog.dismiss();
            alertDialog.cancel();
        });
        alertDialogLoader.show();
    }

    @Override
    public void onCloseWindow(WebView window) {
        try {
            webViewMain.loadUrl(loginSuccessUrl);
            LauncherActivity.webViewPop.destroy();
        }catch (Exception ex) {
            UDebug.log("Webview Destroy Error: " + Arrays.toString(ex.getStackTrace()));
        }
        try {
            LauncherActivity.alertDialog.dismiss();
        }catch (Exception ex) {
            UDebug.log("Alert Dismiss Error: " + ex.getStackTrace().toString());
        }
    }


}
