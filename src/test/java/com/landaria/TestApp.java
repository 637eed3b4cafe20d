/*
 * Shared helpers for the Robolectric tests. reset clears static state left by earlier tests, and
 * config writes a modified copy of the bundled configuration as the cached file. start launches
 * MainActivity and drains the main looper, and await polls a condition while draining it. find
 * walks the view tree depth-first, and serve starts a local HTTP server whose urls the tests pass
 * to the app.
 */
package com.landaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.landaria.config.entities.AppConfig;
import com.landaria.ui.activities.MainActivity;
import com.landaria.ui.config.managers.MConfigSingleton;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helpers: a fresh app, configuration variants, start-up, the looper, web views, a local server. */
public final class TestApp {

    private TestApp() {
    }

    /** Bundled configuration, first preloading again, no push tags, no Facebook user, no popup loader. */
    public static void reset() throws Exception {
        AppConfig.clearInstance();
        // isFirstPreloading is a static flag that survives between tests, so it is set back by
        // reflection to make every start behave like the first.
        Field first = MainActivity.class.getDeclaredField("isFirstPreloading");
        first.setAccessible(true);
        first.set(null, true);
        // Deletes every push tag, so tag assertions in one test do not see tags set by another.
        OneSignal.getTags(tags -> tags.keys().forEachRemaining(OneSignal::deleteTag));
        AccessToken.setCurrentAccessToken(null);
        // The popup loader is a static field of the chrome client, cleared by reflection so a
        // dialog from an earlier test is not reused.
        Field loader = Class.forName("com.landaria.webview.SlideWebChromeClient").getDeclaredField("alertDialogLoader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    /** Selects the bundled configuration with changes: pairs of a dotted path and its value. */
    public static void config(Object... pathsAndValues) throws Exception {
        JSONObject config;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config.json")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Arguments come in pairs; an odd count throws when the missing value is read. For
        // example, config("login.showLoginOnStart", true) sets showLoginOnStart inside the login
        // object.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            String[] path = ((String) pathsAndValues[i]).split("\\.");
            JSONObject node = config;
            for (int p = 0; p < path.length - 1; p++) {
                // A numeric segment indexes the items array of the current object: "tab.0.url"
                // walks to config.tab.items[0] and sets its url.
                node = path[p].matches("\\d+") ? node.getJSONArray("items").getJSONObject(Integer.parseInt(path[p])) : node.getJSONObject(path[p]);
            }
            node.put(path[path.length - 1], pathsAndValues[i + 1]);
        }
        // The bundled asset is re-read on every call and never changed, so earlier config calls
        // are not kept; only the pairs of this call apply.
        MConfigSingleton.writeCachedFile(RuntimeEnvironment.getApplication(), config.toString());
    }

    public static MainActivity start(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup runs the create, start and resume steps; idle then runs any tasks those steps
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds, for at most 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms. The condition is checked before each sleep, so the loop
        // returns at once if it already holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // When time runs out, the test fails with a message instead of the method returning
        // quietly.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The first view in the tree of root that test accepts. */
    public static View find(View root, Predicate<View> test) {
        // Pre-order search: the root is tested before its children, and children in index order,
        // so the outermost, earliest match is the one returned.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static WebView webView(View root) {
        return (WebView) find(root, v -> v instanceof WebView);
    }

    /** The shown view of root's activity whose text is text. */
    public static View text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && text.contentEquals(((TextView) v).getText()));
    }

    /** A server on this machine that answers every path with status, content type and body. */
    public static HttpServer serve(int status, String contentType, String body, String... headers) throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // Extra headers alternate name and value.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            // An empty body gives length 0, which HttpServer sends as a chunked response; closing
            // the exchange ends it.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
