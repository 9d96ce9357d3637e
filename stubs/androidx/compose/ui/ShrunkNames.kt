// Stand-in: the short names of the shrunk Compose ui build that MeasurementTableItemContent.kt was
// compiled against; each hands on to the real Compose ui.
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
