/*
 * Holds the whole app configuration as public fields that Gson fills from JSON, with one nested
 * class per section. instance() builds a lazy singleton from the cached configuration text when
 * MConfigSingleton.readCachedFile returns one, or else from the bundled asset. clearInstance makes
 * the next instance() call load it again. Any key missing from the JSON keeps the field's initial
 * value, because Gson builds these classes through their no-argument constructors.
 */
package com.landaria.config.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.global.App;
import com.landaria.ui.config.managers.MConfigSingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The app's configuration, parsed from JSON: a selected configuration cached by
 * {@link MConfigSingleton} while it exists, or else the one bundled in the assets.
 */
public class AppConfig {

    /**
     * Maps a Pattern to its source string and back, so regex fields such as tab url regexes arrive
     * already compiled.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Pattern.class, new TypeAdapter<Pattern>() {
                @Override
                public void write(JsonWriter out, Pattern value) throws IOException {
                    // A null Pattern is written as JSON null.
                    out.value(value == null ? null : value.pattern());
                }

                @Override
                public Pattern read(JsonReader in) throws IOException {
                    // The value must be a string holding a valid regex; otherwise compile throws
                    // PatternSyntaxException and the whole parse fails.
                    return Pattern.compile(in.nextString());
                }
            })
            .create();

    /**
     * The loaded configuration, shared by every caller until clearInstance; it is read and written
     * only under the class lock.
     */
    private static AppConfig sInstance;

    public ConfGeneral general = new ConfGeneral();
    public ConfLogin login = new ConfLogin();
    public ConfTab tab = new ConfTab();
    public ConfNavigation navigation = new ConfNavigation();
    public ConfNotificationSequence notificationSequence = new ConfNotificationSequence();
    /**
     * The same rule class also serves the social-login list below.
     */
    public ConfRegexIE regexIE = new ConfRegexIE();
    public ConfRegexIE regexSocialLogin = new ConfRegexIE();
    public ConfPushNotifications pushNotifications = new ConfPushNotifications();
    public ConfSettingsMenu settingsMenu = new ConfSettingsMenu();
    public ConfStyling styling = new ConfStyling();
    public ConfPrinting printing = new ConfPrinting();
    public ConfAppPermissions appPermissions = new ConfAppPermissions();
    public ConfWelcomeScreen welcomeScreen = new ConfWelcomeScreen();

    public static synchronized AppConfig instance() {
        if (sInstance == null) {
            // Relies on App.get() being set, which happens in App.onCreate.
            String cached = MConfigSingleton.readCachedFile(App.get());
            // If the bundled asset cannot be read, getLocalConfig throws, sInstance stays null and
            // the next call tries again.
            sInstance = cached != null ? parse(cached) : MConfigSingletonBase.getLocalConfig(App.get());
        }
        return sInstance;
    }

    /**
     * Drops the loaded configuration, so that the next {@link #instance()} reads it again.
     */
    public static synchronized void clearInstance() {
        sInstance = null;
    }

    /**
     * For empty input Gson returns null, and for malformed text it throws JsonSyntaxException;
     * HGeneralActions treats both as a rejected configuration.
     */
    public static AppConfig parse(String json) {
        return GSON.fromJson(json, AppConfig.class);
    }

    public static class ConfGeneral {
        public String mainPageURL;
        public String remoteServerRootURL;
        public boolean poweredByMobiLoud;
        public boolean isMlPluginAvailable;
        public String configurationId;
        public String configurationSelectionURL;
    }

    public static class ConfTab {
        /**
         * Tabs keep the order of the JSON list.
         */
        public ArrayList<ConfTabItem> items = new ArrayList<>();
        public boolean showTabMenu = true;
    }

    public static class ConfNavigation {
        public boolean waitForContentToBeLoaded;
        public boolean openExternalLinksInApp;
        public boolean isTopbarEnabled;
        public boolean isTopbarEnabledForAppLinks;
        public boolean enableWebviewTransitionAnimation;
    }

    public static class ConfRegexIE {
        public ArrayList<ConfRegexIEItem> rules = new ArrayList<>();
        public String regexSocialLoginOpeningMethod = "";
    }

    public static class ConfPushNotifications {
        public ArrayList<ConfPushTag> tags = new ArrayList<>();
    }

    public static class ConfPushTag {
        public String id;
        public String label;
        public boolean requiresLogin;
    }

    public static class ConfStyling {
        /**
         * Used when the styling section leaves out spinnerColor.
         */
        public String spinnerColor = "#808080";
        public String statusBarColor;
    }

    public static class ConfPrinting {
        public boolean isEnabled;
        public String regex = "";
    }

    public static class ConfAppPermissions {
        public boolean enableLocation;
    }

    public static class ConfWelcomeScreen {
        public boolean isEnabled;
        public String title;
        public String text;
        public String buttonLabel;
    }
}
