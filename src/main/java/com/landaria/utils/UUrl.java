package com.landaria.utils;

import android.net.Uri;

import java.util.Objects;

public final class UUrl {

    private UUrl() {
    }

    public static boolean urlsMatchOnPathAndQuery(String first, String second) {
        return urlsMatchOnPathAndQuery(first, second, false);
    }

    /**
     * True when both urls have the same path (a trailing slash aside) and, unless ignoreQuery is
     * set, the same query. Scheme, host and fragment are not compared; a null url matches nothing.
     */
    public static boolean urlsMatchOnPathAndQuery(String first, String second, boolean ignoreQuery) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return path(a).equals(path(b)) && (ignoreQuery || Objects.equals(a.getQuery(), b.getQuery()));
    }

    private static String path(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Only one trailing slash is dropped: "/a/" matches "/a", but "/a//" becomes "/a/". A url
        // without a path counts as the path "".
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
