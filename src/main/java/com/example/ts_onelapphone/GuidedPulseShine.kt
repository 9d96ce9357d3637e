/*
 * Plays a shine animation for a gate pulse, then clears the activity's pending pulse timestamp
 * unless a newer pulse replaced it meanwhile.
 */
package com.example.ts_onelapphone

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

suspend fun guidedPulseShine(pulseAt: Long?, shine: Animatable<Float, AnimationVector1D>, activity: MainActivity) {
    if (pulseAt == null) return
    shine.snapTo(0f)
    shine.animateTo(1f, tween(durationMillis = 650, easing = EaseOut))
    delay(1150)
    // Matching on pulseAt keeps a pulse set during the 1150 ms wait.
    if (activity.prematureGatePulseAt == pulseAt) activity.prematureGatePulseAt = null
}
