package com.landaria.ui.compose.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.landaria.ui.activities.MainActivity
import com.landaria.ui.fragments.bases.BaseTabFragment

/**
 * The alerts tab: the settings screen in Compose.
 */
class SettingsFragment : BaseTabFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val settingsViewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        val activity = requireActivity() as MainActivity
        return ComposeView(requireContext()).apply {
            setContent {
                SettingsScreen(
                    settingsViewModel = settingsViewModel,
                    loginStateChangedCallback = activity,
                    openLink = { activity.openLinkInLinkingTab(it) },
                    resetMulticonfig = { activity.onConfigurationReset() }
                )
            }
        }
    }
}
