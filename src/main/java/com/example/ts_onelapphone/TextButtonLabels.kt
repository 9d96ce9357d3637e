/*
 * Holds the content of MainActivity's TextButtons as composable lambdas with a RowScope receiver,
 * which is the slot type of a Material3 TextButton. Each lambda draws a single Text. That text is
 * either a fixed string or a string resource looked up during composition, so the resource labels
 * follow the app's current language.
 */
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
internal object TextButtonLabels {
    internal val emptyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "")
    }
    internal val plusOneLabel: @Composable RowScope.() -> Unit = {
        Text(text = "+1")
    }
    internal val comUsbLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.ui_sectro_com_usb))
    }
    internal val timingGateLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.ui_sectro_timing_gate))
    }
    internal val ltScanLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.ui_lt_scan))
    }
}
