// Stand-in for the OS permission prompt: an Allow/Deny dialog.
package com.valralia.platform.permission

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Every call prompts, dismissal reports false, and no OS permission is checked or granted.
 */
enum class PermissionState { ACCESS_FINE_LOCATION }

@Composable
fun RequestPermission(
    permission: PermissionState,
    showRational: Boolean,
    rationalTitle: String,
    rationalText: String,
    onResult: (Boolean) -> Unit,
) {
    AlertDialog(
        onDismissRequest = { onResult(false) },
        title = { Text(rationalTitle) },
        text = if (showRational) ({ Text(rationalText) }) else null,
        confirmButton = { TextButton(onClick = { onResult(true) }) { Text("Allow") } },
        dismissButton = { TextButton(onClick = { onResult(false) }) { Text("Deny") } },
    )
}
