/*
 * Defines a guided running test's schedule: stages, the three cue tones, and timed events whose
 * cue, text, completed-stage count and optional speech drive the soundtrack and the on-screen cue.
 */
package com.example.ts_onelapphone

/** One stage of a guided running test: its level label and running speed. */
data class RunningStage(val level: String, val kmh: Double)

/** The soundtrack's tones: each can be told apart and is shorter than the shortest gap between two events. */
enum class RunningCue(val frequencyHz: Int, val durationMs: Int) {
    /**
     * Frequencies are in hertz and durations in milliseconds.
     */
    START(1500, 100),
    CHECKPOINT(1000, 80),
    RECOVERY(600, 100),
}

/** The line of the course that a cue's leg ends at. */
enum class RunningGate { FIRST, LAST }

/** A cue of a guided test, [offsetMs] after the first one; [completed] stages are done when it sounds. */
data class RunningEvent(
    val offsetMs: Long,
    val cue: RunningCue,
    val text: String,
    val completed: Int,
    val speech: String? = null,
    val gate: RunningGate? = null,
)
