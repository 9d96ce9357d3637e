@file:Suppress(
    "UnstableApiUsage",
    "unused",
)

package com.example.ts_onelapphone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Labels shown inside MainActivity's TextButtons.
internal object `ComposableSingletons$MainActivityKt` {
    internal val `lambda$515493716`: @Composable RowScope.() -> Unit = {
        Text(text = "")
    }
    internal val `lambda$1951425419`: @Composable RowScope.() -> Unit = {
        Text(text = "+1")
    }
    internal val `lambda$-783297008`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.ui_sectro_com_usb))
    }
    internal val `lambda$-747533703`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.ui_sectro_timing_gate))
    }
    internal val `lambda$-1329726530`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.ui_lt_scan))
    }
}
