/*
 * Callbacks for a followed link: either an HTML page with its navigation type, or a file with its
 * download details.
 */
package com.landaria.interfaces;

import com.landaria.webview.TUrlNavigation;

public interface ILinkType {

    void onHtmlPage(String url, TUrlNavigation type);

    void onFilePage(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
