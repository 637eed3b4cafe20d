package com.landaria.ui.compose.components.about_app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.landaria.R
import com.landaria.ui.compose.fragments.settings.SettingsViewModel

/** The app's version, and the powered-by line when the configuration asks for it. */
@Composable
fun AboutApp(modifier: Modifier = Modifier, appVersion: String) {
    Column(modifier = modifier.padding(16.dp)) {
        Text(stringResource(R.string.version, appVersion), style = MaterialTheme.typography.bodySmall)
        if (SettingsViewModel.shouldShowPoweredByMobiloud) {
            Text(stringResource(R.string.powered_by), style = MaterialTheme.typography.bodySmall)
        }
    }
}
