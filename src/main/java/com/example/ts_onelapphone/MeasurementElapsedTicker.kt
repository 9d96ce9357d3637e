/*
 * Refreshes elapsed with milliseconds since start about every 30 ms until cancelled, skipping null
 * starts and guided mode.
 */
package com.example.ts_onelapphone

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun measurementElapsedTicker(start: Long?, activity: MainActivity, elapsed: MutableState<Long>) {
    if (start == null || activity.mode.guided) return
    while (true) {
        // Clamped so a start later than now shows 0.
        elapsed.value = (SystemClock.elapsedRealtime() - start).coerceAtLeast(0L)
        delay(30)
    }
}
