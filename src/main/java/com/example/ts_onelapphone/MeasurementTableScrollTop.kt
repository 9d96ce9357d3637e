package com.example.ts_onelapphone

import androidx.compose.foundation.lazy.LazyListState

/**
 * Suspends until the animated scroll finishes; does nothing while the tip is hidden.
 */
suspend fun scrollTableToTopIfTip(showHardwareTip: Boolean, listState: LazyListState) {
    // Bring the hardware tip at the top of the list into view.
    if (showHardwareTip) listState.animateScrollToItem(0)
}
