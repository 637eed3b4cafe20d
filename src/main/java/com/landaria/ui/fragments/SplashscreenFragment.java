package com.landaria.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.landaria.R;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;

/**
 * The splash screen with its progress bar. Once its view exists the activity hears
 * onCreateViewFragmentComplete; the first time the progress reaches 100 it hears
 * onProgressBarFinished.
 */
public class SplashscreenFragment extends Fragment {

    private ProgressBar mProgressBar;
    private boolean mFinished;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.parseColor("#1B5E20"));
        root.setClickable(true);

        TextView title = new TextView(requireContext());
        title.setText(R.string.app_name);
        title.setTextColor(Color.WHITE);
        title.setTextSize(32);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.setMargins(48, 0, 48, 96);
        root.addView(mProgressBar, params);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ICreateViewFragmentListener) {
            ((ICreateViewFragmentListener) getActivity()).onCreateViewFragmentComplete();
        }
    }

    public void setProgress(int percent) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
        if (percent >= 100 && !mFinished) {
            mFinished = true;
            if (getActivity() instanceof ISplashscreenCommunicator) {
                ((ISplashscreenCommunicator) getActivity()).onProgressBarFinished();
            }
        }
    }

    /**
     * Fills the bar and calls nothing back: the activity is releasing the splash already.
     */
    public void finishLoadingImmediately() {
        mFinished = true;
        if (mProgressBar != null) {
            mProgressBar.setProgress(100);
        }
    }
}
