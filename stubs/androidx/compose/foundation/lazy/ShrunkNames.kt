// Stand-in: the short name of LazyItemScope in the shrunk Compose build that
// MeasurementTableItemContent.kt was compiled against.
package androidx.compose.foundation.lazy

typealias b = LazyItemScope
