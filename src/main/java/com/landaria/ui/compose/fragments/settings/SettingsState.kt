package com.landaria.ui.compose.fragments.settings

/** One switch of the settings screen. */
data class ToggleItem(val id: String, val label: String, val isChecked: Boolean)

/** The tag switches are enabled while push is on. */
data class SettingUiState(val isTogglesEnabled: Boolean = true)
