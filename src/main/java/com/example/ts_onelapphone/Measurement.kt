/*
 * Measurement rows are immutable. Updates replace a row through copy(), which keeps its key, and
 * finished says whether a run still waits for marks or for a guided result.
 */
package com.example.ts_onelapphone

import java.util.concurrent.atomic.AtomicLong

/** One row of the table: a run's start, one EventTime? a mark and, for a guided test, its result. */
data class Measurement(
    val mode: TestMode,
    val start: EventTime,
    val surname: String = "",
    val marks: List<EventTime?> = emptyList(),
    val result: String? = null,
    /** Stays the same through copy(), so the table keeps the row's identity. */
    val key: Long = keys.incrementAndGet(),
) {
    /**
     * A non-guided row with no marks would count as finished at once.
     */
    val finished: Boolean
        get() = if (mode.guided) result != null else marks.none { it == null }

    private companion object {
        val keys = AtomicLong()
    }
}
