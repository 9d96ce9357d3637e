// Stand-in: short names of the shrunk Compose build that MeasurementTableItemContent.kt was compiled against, handing on to Compose 1.8.2.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.foundation.layout

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ts_onelapphone.composeWith

/** rowMeasurePolicy. */
object a0 {
    fun a(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int): MeasurePolicy =
        composeWith(composer, changed) { rowMeasurePolicy(arrangement, alignment) }
}

/** RowScope.weight with its defaults mask. */
object c0 {
    fun b(scope: RowScope, modifier: Modifier, weight: Float, fill: Boolean, defaults: Int, marker: Any?): Modifier =
        with(scope) { modifier.weight(weight, fill || defaults and 2 != 0) }
}

/** RowScopeInstance. */
object d0 {
    val a: RowScope = RowScopeInstance
}

/** fillMaxWidth with its defaults mask. */
object f0 {
    fun c(modifier: Modifier, fraction: Float, defaults: Int, marker: Any?): Modifier =
        modifier.fillMaxWidth(if (defaults and 1 != 0) 1f else fraction)
}

/** Spacer. */
object g0 {
    fun a(modifier: Modifier, composer: Composer, changed: Int) = composeWith(composer, changed) { Spacer(modifier) }
}

/** Arrangement. */
object g {
    object a {
        fun c(): Arrangement.Horizontal = Arrangement.Start
        fun d(): Arrangement.Vertical = Arrangement.Top
    }
}

/** columnMeasurePolicy. */
object p {
    fun a(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int): MeasurePolicy =
        composeWith(composer, changed) { columnMeasurePolicy(arrangement, alignment) }
}

/** padding(horizontal, vertical) with its defaults mask. */
object w {
    fun h(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int, marker: Any?): Modifier =
        modifier.padding(if (defaults and 1 != 0) 0.dp else Dp(horizontal), if (defaults and 2 != 0) 0.dp else Dp(vertical))
}
