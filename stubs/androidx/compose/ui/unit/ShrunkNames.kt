// Stand-in: the short name of Dp in the shrunk Compose build that MeasurementTableItemContent.kt was
// compiled against: b.b(value) is Dp's constructor, whose compiled form is the plain float.
package androidx.compose.ui.unit

object b {
    fun b(value: Float): Float = Dp(value).value
}
