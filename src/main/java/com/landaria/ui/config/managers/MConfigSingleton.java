package com.landaria.ui.config.managers;

import android.content.Context;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.managers.MConfigSingletonBase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps a selected configuration as a file, which {@link AppConfig#instance()} prefers over the
 * bundled one.
 */
public class MConfigSingleton extends MConfigSingletonBase {

    private static File cachedFile(Context context) {
        return new File(context.getFilesDir(), "selected_" + LOCAL_CONFIG_ASSET);
    }

    /**
     * The cached configuration, or null when none is cached.
     */
    public static String readCachedFile(Context context) {
        File file = cachedFile(context);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeCachedFile(Context context, String json) throws IOException {
        Files.write(cachedFile(context).toPath(), json.getBytes(StandardCharsets.UTF_8));
        AppConfig.clearInstance();
    }

    public static void removeCachedFile(Context context) {
        cachedFile(context).delete();
        AppConfig.clearInstance();
    }
}
