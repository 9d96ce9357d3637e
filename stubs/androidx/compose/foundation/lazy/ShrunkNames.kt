// Stand-in: short names of the shrunk Compose build that MeasurementTableItemContent.kt was compiled against, handing on to Compose 1.8.2.
package androidx.compose.foundation.lazy

typealias b = LazyItemScope
