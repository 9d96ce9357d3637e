// Stand-in: short names of the shrunk Compose build that MeasurementTableItemContent.kt was compiled against, handing on to Compose 1.8.2.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package androidx.compose.ui.node

object f {
    val c_2 = this
    /** The shrunk build sets one more node property here; Compose 1.8.2's Layout has none: a no-op. */
    fun a(): ComposeUiNode.() -> Unit = {}
    fun b() = ComposeUiNode.Constructor
    fun c() = ComposeUiNode.SetCompositeKeyHash
    fun d() = ComposeUiNode.SetMeasurePolicy
    fun e() = ComposeUiNode.SetModifier
    fun f() = ComposeUiNode.SetResolvedCompositionLocals
}
