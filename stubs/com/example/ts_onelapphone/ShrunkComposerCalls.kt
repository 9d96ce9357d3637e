// Stand-in: the Composer and ColorScheme members of the shrunk Compose build that MeasurementTableItemContent.kt
// calls, as extensions handing on to Compose 1.8.2; and composeWith, which runs a composable with a given composer.
package com.example.ts_onelapphone

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** Runs [content] with [composer], as compiled code calls a composable. */
@Suppress("UNCHECKED_CAST")
internal fun <T> composeWith(composer: Composer, changed: Int, content: @Composable () -> T): T =
    (content as (Composer, Int) -> T)(composer, changed)

internal fun Composer.A() = endReplaceGroup()
internal fun Composer.C(value: Any?) = updateRememberedValue(value)
internal fun Composer.D() = startReusableNode()
internal fun Composer.L() = endNode()
internal fun Composer.N() = applier
internal fun Composer.O(value: Any?) = changed(value)
internal fun Composer.P(key: Int) = startReplaceGroup(key)
internal fun <T> Composer.R(factory: () -> T) = createNode(factory)
internal fun Composer.f() = skipToGroupEnd()
internal fun Composer.i(parametersChanged: Boolean, flags: Int) = shouldExecute(parametersChanged, flags)
internal fun Composer.j() = rememberedValue()
internal fun Composer.l(value: Int) = changed(value)
internal fun Composer.q() = inserting
internal fun Composer.s() = currentCompositionLocalMap
internal fun Composer.v() = useNode()

/** Composer.Companion: a_3.a() is Composer.Empty. */
internal val Composer.Companion.a_3 get() = this
internal fun Composer.Companion.a() = Empty

/** The colour that the segment cells and brackets are drawn in. */
internal fun ColorScheme.c(): Long = secondary.value.toLong()
