package com.landaria.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebSettings;

import com.landaria.interfaces.ILinkType;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.cookies.HCookies;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the url's server for its content type, off the UI thread: an html page (or a server that
 * does not answer) goes to onHtmlPage, anything else to onFilePage.
 */
public class LinkTypeCheckingTask extends AsyncTask<Void, Void, Response> {

    private final String mUrl;
    private final TUrlNavigation mType;
    private final String mUserAgent;
    private final ILinkType mListener;

    public LinkTypeCheckingTask(String url, TUrlNavigation type, Context context, ILinkType listener) {
        mUrl = url;
        mType = type;
        mUserAgent = WebSettings.getDefaultUserAgent(context);
        mListener = listener;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        Request request = new Request.Builder().url(mUrl).head().header("User-Agent", mUserAgent).build();
        try (Response response = new OkHttpClient.Builder().cookieJar(new HCookies()).build().newCall(request).execute()) {
            return response;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        String mimeType = response == null ? null : response.header("Content-Type");
        if (mimeType == null || mimeType.toLowerCase().startsWith("text/html")) {
            mListener.onHtmlPage(mUrl, mType);
        } else {
            String length = response.header("Content-Length");
            mListener.onFilePage(mUrl, mUserAgent, response.header("Content-Disposition"),
                    mimeType.split(";")[0].trim(), length == null ? -1 : Long.parseLong(length));
        }
    }
}
