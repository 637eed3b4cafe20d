package com.landaria.webview.bridges;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The JavaScript interface that saves the data of a blob: url, which DownloadManager cannot fetch,
 * into the app's Downloads folder.
 */
public class BlobDownloadInterface {

    public static final String NAME = "BlobDownloader";

    private final Context mContext;

    public BlobDownloadInterface(Context context) {
        mContext = context;
    }

    /**
     * The javascript: url that reads the blob at url as a data url and hands it to
     * {@link #getBase64FromBlobData(String)}.
     */
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        // Only the page can read its own blob: url, so this script fetches it there and hands the
        // data url back through the object named NAME. The interface must be added to the WebView
        // under that same name, or the callback finds nothing.
        return "javascript: var xhr = new XMLHttpRequest();"
                + "xhr.open('GET', '" + blobUrl + "', true);"
                + "xhr.responseType = 'blob';"
                + "xhr.onload = function() { if (this.status == 200) {"
                + " var reader = new FileReader(); reader.readAsDataURL(this.response);"
                + " reader.onloadend = function() { " + NAME + ".getBase64FromBlobData(reader.result); };"
                + "} };"
                + "xhr.send();";
    }

    /**
     * Saves a data url ("data:mime/type;base64,...") and returns the file, or null.
     */
    @JavascriptInterface
    public File getBase64FromBlobData(String dataUrl) {
        int comma = dataUrl.indexOf(',');
        if (!dataUrl.startsWith("data:") || comma < 0) {
            return null;
        }
        // "data:" is 5 characters. For example, "data:application/pdf;base64,JVBE" gives
        // "application/pdf", and anything after the first ';' is dropped.
        String mimeType = dataUrl.substring(5, comma).split(";")[0];
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // The millisecond timestamp keeps file names apart. An unknown mime type gives a file with
        // no extension.
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "download_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        // JavaScript interface methods run off the main thread, so the toast is posted to the main
        // looper.
        new android.os.Handler(mContext.getMainLooper()).post(() ->
                Toast.makeText(mContext, "Saved " + file.getName(), Toast.LENGTH_SHORT).show());
        return file;
    }
}
