/*
 * Saves remote images as PNG files in an "icons" folder under the app's cache directory.
 * getIconFilePath turns an md5 key into a file path. downloadAndCachedIcon has Picasso fetch a url
 * into a Target. That Target compresses the bitmap into the file and reports the outcome to the
 * listener, passing itself back so the caller can drop its reference.
 */
package com.landaria.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Tab icons, downloaded once and kept as files in the cache folder.
 */
public final class HRemoteImageCache {

    public interface IRemoteImageCacheListener {
        void onFinished(Target target, File tempFile, String url, boolean success);
    }

    private HRemoteImageCache() {
    }

    /**
     * mkdirs runs on every call and is harmless when the folder already exists. For example, key
     * "ab12" gives cacheDir/icons/ab12.png.
     */
    public static File getIconFilePath(Context context, String md5) {
        File dir = new File(context.getCacheDir(), "icons");
        dir.mkdirs();
        return new File(dir, md5 + ".png");
    }

    /**
     * Downloads the image at url into file. Picasso keeps targets only weakly: the caller holds the
     * returned one until the listener hears.
     */
    public static Target downloadAndCachedIcon(Context context, final String url, final File file,
                                               final IRemoteImageCacheListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                boolean success;
                // A false result from compress and an IOException from opening or writing both end
                // as success false, and the stream is closed before the listener hears.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    success = false;
                }
                listener.onFinished(this, file, url, success);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                listener.onFinished(this, file, url, false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(context).load(url).into(target);
        return target;
    }
}
