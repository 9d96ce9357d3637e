// Stand-in: short names of the shrunk Compose build that MeasurementTableItemContent.kt was compiled against, handing on to Compose 1.8.2.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.runtime

/** Applier. */
typealias a = Applier<*>

/** Composer; its short member names are in com.example.ts_onelapphone.ShrunkComposerCalls. */
typealias g = Composer

/** MutableState of the selected measurement. */
typealias n = MutableState<com.example.ts_onelapphone.Measurement?>

/** ComposablesKt. */
object e {
    fun b(composer: Composer, changed: Int): Int = composer.compoundKeyHash
    fun c() = invalidApplier()
}

/** ComposerKt's source-information and trace calls. */
object i {
    fun c(): Boolean = isTraceInProgress()
    fun d(composer: Composer, sourceInformation: String) = sourceInformation(composer, sourceInformation)
    fun e(composer: Composer) = sourceInformationMarkerEnd(composer)
    fun f(composer: Composer, key: Int, sourceInformation: String) =
        sourceInformationMarkerStart(composer, key, sourceInformation)
    fun g() = traceEventEnd()
    fun h(key: Int, dirty1: Int, dirty2: Int, info: String) = traceEventStart(key, dirty1, dirty2, info)
}

/** Updater. */
object x {
    fun a(composer: Composer): Composer = composer
    fun <T> b(composer: Composer, value: Int, block: T.(Int) -> Unit) = Updater<T>(composer).set(value, block)
    fun <T> c(composer: Composer, block: T.() -> Unit) = Updater<T>(composer).init(block)
    fun <T, V> d(composer: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(composer).set(value, block)
}
