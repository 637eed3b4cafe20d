package com.landaria.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

/**
 * The launcher: starts MainActivity with the intent's extras, and an app link's url as
 * "app_link_url". Also holds the popup window that a page opened last.
 */
public class LauncherActivity extends Activity {

    public static WebView webViewParent;
    public static WebView webViewPop;
    public static AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            intent.putExtra("app_link_url", getIntent().getData().toString());
        }
        startActivity(intent);
        finish();
    }
}
