package com.landaria.ui.compose.components.switch_list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.landaria.ui.compose.fragments.settings.ToggleItem

/**
 * One row per switch. disabled applies to every switch but the first, the master push switch, so
 * that push can always be turned back on.
 */
@Composable
fun SwitchList(switchState: List<ToggleItem>, onCheckChange: (Boolean, String) -> Unit, disabled: Boolean) {
    Column {
        switchState.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(item.label, modifier = Modifier.weight(1f))
                Switch(
                    checked = item.isChecked,
                    onCheckedChange = { onCheckChange(it, item.id) },
                    enabled = index == 0 || !disabled,
                    modifier = Modifier.testTag(item.id)
                )
            }
        }
    }
}
