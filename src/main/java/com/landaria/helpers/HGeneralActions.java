/*
 * Switches the app between configurations. onConfigurationSelected fetches a configuration with
 * OkHttp, stores the text through MConfigSingleton and restarts from LauncherActivity.
 * onConfigurationReset deletes that stored text and restarts, so the bundled configuration
 * applies. OkHttp callbacks run off the main thread, so every UI step goes through runOnUiThread.
 */
package com.landaria.helpers;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.landaria.config.entities.AppConfig;
import com.landaria.ui.activities.LauncherActivity;
import com.landaria.ui.config.managers.MConfigSingleton;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HGeneralActions {

    private HGeneralActions() {
    }

    /**
     * Fetches configuration card from the configuration selection url, caches it and restarts the
     * app on it. A failed fetch shows a message and changes nothing.
     */
    public static void onConfigurationSelected(final Activity activity, String card) {
        // The card is appended as is: base "…?id=" with card "42" requests "…?id=42".
        Request request = new Request.Builder()
                .url(AppConfig.instance().general.configurationSelectionURL + card)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showFailure(activity);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response and its body on every path, including the
                // early return.
                try (Response r = response) {
                    String json = r.body().string();
                    // The parse here only checks the text; the raw JSON, not the parsed object, is
                    // what gets stored.
                    if (!r.isSuccessful() || AppConfig.parse(json) == null) {
                        showFailure(activity);
                        return;
                    }
                    MConfigSingleton.writeCachedFile(activity, json);
                    activity.runOnUiThread(() -> restart(activity));
                } catch (IOException | RuntimeException e) {
                    showFailure(activity);
                }
            }
        });
    }

    /**
     * Restarts the app on the bundled configuration.
     */
    public static void onConfigurationReset(Activity activity) {
        MConfigSingleton.removeCachedFile(activity);
        restart(activity);
    }

    private static void showFailure(Activity activity) {
        activity.runOnUiThread(() ->
                Toast.makeText(activity, "This configuration could not be loaded", Toast.LENGTH_LONG).show());
    }

    private static void restart(Activity activity) {
        Intent intent = new Intent(activity, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the whole back stack, so LauncherActivity
        // starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
