/*
 * Callbacks from the splash flow to its holder: progress done, configuration set up, flow
 * finished, several configurations.
 */
package com.landaria.ui.fragments.interfaces;

public interface ISplashscreenCommunicator {

    /** The splash progress reached 100. */
    void onProgressBarFinished();

    void onConfigSingletonSetupFinished(boolean hasConfigChanges);

    void onSplashscreenFlowFinished();

    void onMultiConfiguration(String title);
}
