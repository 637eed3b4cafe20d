/*
 * Calls the WebChromeClient of the first tab's WebView, and the WebViewClient of its popup,
 * directly, as the WebView would. It covers the file chooser, a JavaScript alert, full-screen
 * custom views, the camera permission, the geolocation prompt with GPS off and popup windows for
 * sign-in. Results are read back through callbacks that write into one-element arrays, through the
 * dialogs Robolectric records and through the shadow WebViews.
 */
package com.landaria.ui.activities;

import static com.landaria.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landaria.R;
import com.landaria.webview.FileUploadHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebFeaturesTest.P.class)
public class WebFeaturesTest {
    /**
     * Replaces FileChooserParams.parseResult, so the chooser result is just the result intent's
     * data, whatever the result code.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class P {
        @Implementation
        protected static Uri[] parseResult(int c, Intent d) { return new Uri[]{d.getData()}; }
    }

    MainActivity a;
    WebView wv;
    WebChromeClient c;

    @Before
    public void setUp() throws Exception {
        reset();
        a = start(null);
        wv = webView(a.getTab(0).getView());
        c = shadowOf(wv).getWebChromeClient();
    }

    @Test
    public void fileChooserAlertAndFullScreen() {
        Uri[][] got = {null};
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        assertTrue(c.onShowFileChooser(wv, v -> got[0] = v, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        }));
        Uri f = Uri.parse("content://x/f");
        // The file chooser's request code with result -1, which is Activity.RESULT_OK, is
        // delivered to the tab fragment. It must pass the chosen uri to the callback given above.
        a.getTab(0).onActivityResult(FileUploadHelper.REQUEST_CODE_FILE_CHOOSER, -1, new Intent().setData(f));
        assertArrayEquals(new Uri[]{f}, got[0]);

        boolean[] ok = {false};
        // The alert must wait for the dialog. Pressing its positive button confirms the JsResult,
        // which the receiver then records as true.
        assertTrue(c.onJsAlert(wv, "u", "hi", new JsResult(r -> ok[0] = r.getResult())));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ok[0]);

        // Showing a custom view hides the tab bar while it is shown, and hiding the view brings
        // the bar back.
        View v = new View(a);
        c.onShowCustomView(v, () -> {});
        assertTrue(v.isShown());
        assertEquals(View.GONE, a.findViewById(R.id.tab_bar).getVisibility());
        c.onHideCustomView();
        assertFalse(v.isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_bar).getVisibility());
    }

    @Test
    public void gpsOffAndCameraPermission() {
        // A camera request from the app's own site waits for the runtime permission. After the
        // grant, with result 0 meaning PERMISSION_GRANTED, the video resource is granted. A
        // request from another site is denied at once.
        String[] r = permission("https://example.com/");
        assertNull("waits for the user", r[0]);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, r[0]);
        assertEquals("other site", "deny", permission("https://example.org/")[0]);

        // With the GPS provider off, the geolocation prompt shows a dialog telling the user so.
        LocationManager lm = a.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        c.onGeolocationPermissionsShowPrompt("o", (o, allow, retain) -> {});
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(m.getText().toString().contains("GPS seems to be disabled"));
    }

    /**
     * r[0] stays null until the client either grants, which records the joined resources, or
     * denies, which records deny.
     */
    String[] permission(String origin) {
        String[] r = {null};
        c.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] g) { r[0] = String.join(",", g); }
            public void deny() { r[0] = "deny"; }
        });
        return r;
    }

    WebView popup() {
        // The transport travels in the message's obj field. The popup WebView and its dialog are
        // kept in static fields of LauncherActivity.
        Message msg = Message.obtain(new Handler(a.getMainLooper()));
        msg.obj = wv.new WebViewTransport();
        assertTrue(c.onCreateWindow(wv, false, true, msg));
        assertTrue(LauncherActivity.alertDialog.isShowing());
        return LauncherActivity.webViewPop;
    }

    @Test
    public void popupSocialLoginAndClose() {
        c.onProgressChanged(wv, 100);
        WebView p = popup();
        WebViewClient pc = shadowOf(p).getWebViewClient();
        String g = "https://accounts.google.com/o/auth";
        // The Google sign-in url is loaded in the popup, but the same url with error in its query
        // is not. So the last loaded url stays the first one.
        pc.shouldOverrideUrlLoading(p, g);
        pc.shouldOverrideUrlLoading(p, g + "?error=x");
        assertEquals(g, shadowOf(p).getLastLoadedUrl());
        // Reaching the app's own site closes the popup and loads that url in the main WebView.
        pc.shouldOverrideUrlLoading(p, "https://example.com/account");
        idle();
        assertFalse(LauncherActivity.alertDialog.isShowing());
        assertEquals("https://example.com/account", shadowOf(wv).getLastLoadedUrl());

        popup();
        // Closing the popup window from the page dismisses its dialog as well.
        c.onCloseWindow(LauncherActivity.webViewPop);
        assertFalse(LauncherActivity.alertDialog.isShowing());
    }
}
