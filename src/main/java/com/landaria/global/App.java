/*
 * Application subclass that publishes itself through the static get() in onCreate, then hands
 * itself to HLibrariesWithPrivateData.configureOneSignal.
 */
package com.landaria.global;

import android.app.Application;
import android.util.TimingLogger;

import com.landaria.helpers.HLibrariesWithPrivateData;

public class App extends Application {

    /** Start-up timings, written to the log by dumpToLog. */
    public static TimingLogger timings = new TimingLogger("Landaria", "start-up");

    private static App sInstance;

    public static App get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // get() returns null until this line has run, so code that calls it, such as
        // AppConfig.instance, must run after this point.
        sInstance = this;
        HLibrariesWithPrivateData.configureOneSignal(this);
    }
}
