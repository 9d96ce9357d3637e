// Stand-in: short names of the shrunk Compose build that MeasurementTableItemContent.kt was compiled against, handing on to Compose 1.8.2.
package androidx.compose.ui

import androidx.compose.runtime.Composer

/** Alignment.Companion. */
object b {
    val a_3 = this
    fun e(): Alignment.Horizontal = Alignment.Start
    fun f(): Alignment.Vertical = Alignment.Top
}

/** materialize. */
object g {
    fun c(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)
}

/** Modifier.Companion. */
object h {
    val a_3: Modifier = Modifier
}
