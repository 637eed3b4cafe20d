/*
 * Builds the welcome screen in code from the configured title, text and button label, and lays it
 * over the activity's content view. The view is created on the first showModal; after that, only
 * its visibility changes. Confirming stores the flag that MWelcomeScreen.isModalEnabled reads, so
 * the screen does not return on later starts. An activity that implements IMainCommunicator
 * decides how the screen is dismissed; any other activity just has it hidden.
 */
package com.landaria.welcome_screen;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaria.config.entities.AppConfig;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ws.utils.UPersistent;

/**
 * The welcome screen over the activity; its confirm button records the confirmation and calls
 * the activity's onConfirmButtonClicked.
 */
public class WelcomeScreenModal {

    private final Activity mActivity;
    /**
     * Null until the first showModal; hideModal and isShowing treat null as not shown.
     */
    private LinearLayout mRoot;

    public WelcomeScreenModal(Activity activity) {
        mActivity = activity;
    }

    private void createView() {
        AppConfig.ConfWelcomeScreen conf = AppConfig.instance().welcomeScreen;
        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER);
        mRoot.setPadding(48, 48, 48, 48);
        mRoot.setBackgroundColor(Color.WHITE);
        // Clickable so touches on the empty area stop here instead of reaching the views
        // underneath.
        mRoot.setClickable(true);

        TextView title = new TextView(mActivity);
        title.setText(conf.title);
        title.setTextSize(28);
        title.setTextColor(Color.BLACK);
        mRoot.addView(title);

        TextView text = new TextView(mActivity);
        text.setText(conf.text);
        text.setTextColor(Color.DKGRAY);
        mRoot.addView(text);

        Button confirm = new Button(mActivity);
        // A missing button label falls back to "OK".
        confirm.setText(conf.buttonLabel != null ? conf.buttonLabel : "OK");
        confirm.setOnClickListener(v -> {
            // The flag is written first, so the confirmation is stored whichever branch below
            // dismisses the screen.
            UPersistent.setBoolean(mActivity, true, MWelcomeScreen.SHARED_PREF_CONFIRMED);
            if (mActivity instanceof IMainCommunicator) {
                ((IMainCommunicator) mActivity).onConfirmButtonClicked();
            } else {
                hideModal();
            }
        });
        mRoot.addView(confirm);

        // The screen is added as a full-size child of the window's content frame, covering
        // everything in it.
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        content.addView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showModal() {
        if (mRoot == null) {
            createView();
        }
        mRoot.setVisibility(View.VISIBLE);
        // Brings the screen back above any content views added after it was first shown.
        mRoot.bringToFront();
    }

    public void hideModal() {
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return mRoot != null && mRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * The welcome screen stays until it is confirmed: back leaves the activity.
     */
    public boolean onBackPressed(Activity activity) {
        // The activity passed in is finished, not mActivity; returning true tells the caller the
        // back press was consumed.
        activity.finish();
        return true;
    }
}
