/*
 * Runs one full startup by hand and prints the result instead of asserting. LauncherActivity is
 * set up first, and the intent it starts is handed to a MainActivity. The main looper is then
 * pumped before the tabs, overlays, dialog, toast and any further started activity are printed.
 * Last, the decor view is drawn into a bitmap and written out as a PNG.
 */
package com.landaria.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.landaria.R;
import com.landaria.ui.fragments.bases.BaseTabFragment;
import com.landaria.ui.tabbar.HTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here, with Robolectric as its host: launches the launcher activity (optionally
 * with -Dpush=URL, "" for a push without url, or -Dlink=URL for an app link), prints what the
 * screen shows and saves target/screenshot.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // A push property that is present but empty marks the launch as coming from a notification
        // without adding urlNotification. For example, -Dpush= gives fromNotification true and no
        // url extra.
        String push = System.getProperty("push");
        String link = System.getProperty("link");
        Intent launch = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)) : new Intent(Intent.ACTION_MAIN);
        if (push != null) {
            launch.putExtra("fromNotification", true);
            if (!push.isEmpty()) {
                launch.putExtra("urlNotification", push);
            }
        }
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // This is the intent LauncherActivity passed on. MainActivity is built from it, so it sees
        // the same extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Launcher started: " + started + " " + started.getExtras());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Twenty rounds of idling with 100 ms sleeps, about two seconds in all, let work from
        // background threads reach the main looper and run there.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        HTabs tabs = main.getHTabs();
        System.out.println("Selected tab: " + tabs.getCurrentSelectedTab() + " (" + tabs.getCurSelectedTabLabel() + ")");
        for (int i = 0; i < tabs.mTabs.length; i++) {
            BaseTabFragment tab = main.getTab(i);
            CharSequence label = ((android.widget.TextView) tabs.mTabs[i].tab_item.findViewById(R.id.tab_label)).getText();
            // Tabs are printed counting from 1, while mTabs and getTab use indexes from 0.
            System.out.println("Tab " + (i + 1) + " '" + label + "': " + tab.getClass().getSimpleName()
                    + (tab.getUrlForWebView() != null ? " loaded " + tab.getUrlForWebView() : ""));
        }
        System.out.println("Splash showing: " + (main.findViewById(R.id.splashscreen_frag_container).getVisibility() == View.VISIBLE));
        System.out.println("Login modal showing: " + main.isLoginModalShowing());
        System.out.println("Welcome screen showing: " + main.welcomeScreenModal.isShowing());
        System.out.println("Dialog: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Shows whether MainActivity itself started another activity during startup.
        System.out.println("Activity started: " + shadowOf(main).getNextStartedActivity());

        View root = main.getWindow().getDecorView();
        // The NATIVE graphics mode set on the class makes draw render real pixels, so the bitmap
        // holds what the screen shows. Its size is the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
