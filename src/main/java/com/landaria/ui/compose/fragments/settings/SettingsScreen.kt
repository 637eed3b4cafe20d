/*
 * Renders the settings page as one scrolling column, with a list of toggles and an optional menu
 * of links at the top and the app info at the bottom. UI state comes from the view model's flow.
 * Taps on switches and menu items go back to the view model together with the context and the
 * callbacks the caller supplies.
 */
package com.landaria.ui.compose.fragments.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.landaria.loginregister.ILoginStateChanged
import com.landaria.ui.compose.components.about_app.AboutApp
import com.landaria.ui.compose.components.setting_menu_list.SettingsMenuList
import com.landaria.ui.compose.components.switch_list.SwitchList

@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    settingsViewModel: SettingsViewModel,
    loginStateChangedCallback: ILoginStateChanged,
    openLink: (String) -> Boolean,
    resetMulticonfig: () -> Unit
) {

    // collectAsState recomposes the screen whenever uiState emits; only isTogglesEnabled is read
    // from it here.
    val state = settingsViewModel.uiState.collectAsState()
    val ctx = LocalContext.current

    // The caller's modifier is chained after fill-and-scroll, so it adds to them rather than
    // replacing them. SpaceBetween separates the top group from AboutApp.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).then(modifier),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every switch is disabled whenever isTogglesEnabled is false.
            SwitchList(switchState = settingsViewModel.switchState, onCheckChange = { checked, switchType ->
                settingsViewModel.onSwitchChanged(ctx, checked, switchType)
            },
                disabled = !state.value.isTogglesEnabled)

            // A null config skips the menu entirely; the unguarded accesses below compile only
            // because this check smart-casts the property.
            if (settingsViewModel.settingsMenuConfig != null) {
                SettingsMenuList(
                    label = settingsViewModel.settingsMenuConfig.label,
                    menuList = settingsViewModel.settingsMenuConfig.links,
                    onClick = { menuItem ->
                        settingsViewModel.onSettingsMenuItemClicked(
                            ctx,
                            menuItem,
                            loginStateChangedCallback,
                            openLink,
                            resetMulticonfig
                        )
                    })
            }

        }

        // appVersion is read from the view model class itself, not from uiState.
        AboutApp(modifier = Modifier.weight(1F, false), appVersion = SettingsViewModel.appVersion)
    }
}
