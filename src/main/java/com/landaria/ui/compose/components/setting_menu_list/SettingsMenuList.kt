package com.landaria.ui.compose.components.setting_menu_list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.landaria.config.entities.ConfSettingsMenuItem

/** The settings menu: its label, then one clickable row per link. */
@Composable
fun SettingsMenuList(label: String, menuList: List<ConfSettingsMenuItem>, onClick: (ConfSettingsMenuItem) -> Unit) {
    Column {
        Text(label, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
        menuList.forEach { item ->
            Text(
                item.label ?: "",
                modifier = Modifier.fillMaxWidth().clickable { onClick(item) }.padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }
    }
}
