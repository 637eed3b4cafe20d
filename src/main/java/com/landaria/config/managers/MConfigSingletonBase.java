/*
 * Reads the bundled config.json asset and parses it into an AppConfig; AppConfig.instance falls
 * back to it when no cached configuration is stored.
 */
package com.landaria.config.managers;

import android.content.Context;

import com.landaria.config.entities.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MConfigSingletonBase {

    protected static final String LOCAL_CONFIG_ASSET = "config.json";

    /**
     * The configuration bundled with the app.
     */
    public static AppConfig getLocalConfig(Context context) {
        try (InputStream in = context.getAssets().open(LOCAL_CONFIG_ASSET)) {
            return AppConfig.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so a failed read never comes
            // back as a null configuration.
            throw new IllegalStateException("The bundled configuration cannot be read", e);
        }
    }
}
