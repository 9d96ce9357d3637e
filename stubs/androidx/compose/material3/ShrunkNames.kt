// Stand-in: short names of the shrunk Compose build that MeasurementTableItemContent.kt was compiled against, handing on to Compose 1.8.2.
package androidx.compose.material3

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.example.ts_onelapphone.composeWith

/** HorizontalDivider with its defaults mask. */
object m {
    fun a(modifier: Modifier?, thickness: Float, color: Long, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer, changed) {
            HorizontalDivider(
                if (defaults and 1 != 0) Modifier else modifier!!,
                if (defaults and 2 != 0) DividerDefaults.Thickness else Dp(thickness),
                if (defaults and 4 != 0) DividerDefaults.color else Color(color.toULong()),
            )
        }
}

/** MaterialTheme: a is its instance, b its stability flags, a(composer, b) its colour scheme. */
object r {
    val a = this
    const val b = 0
    fun a(composer: Composer, changed: Int): ColorScheme = composeWith(composer, changed) { MaterialTheme.colorScheme }
}
