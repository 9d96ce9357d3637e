/*
 * Builds fixed speed schedules for two shuttle running tests and turns them into timed cue lists.
 * Each schedule is a list of RunningStage values holding a level label and a speed in km/h. The
 * result functions map a count of completed stages to that stage's label or formatted speed. The
 * event functions walk the stages, adding up times in milliseconds to emit START, CHECKPOINT and
 * RECOVERY cues with text from Resources. Both lists are built once, when the object is first
 * used.
 */
package com.example.ts_onelapphone

import android.content.res.Resources
import java.util.Locale
import kotlin.math.roundToLong

object RunningProtocols {
    /**
     * Levels 5, 9, 11, 12 and 13 get 1, 1, 2, 3 and 4 stages, and levels 14 to 23 get 8 each,
     * which makes 91 stages labelled "level.repetition".
     */
    private val yoYoStages = buildList {
        listOf(
            Triple(5, 10.0, 1),
            Triple(9, 12.0, 1),
            Triple(11, 13.0, 2),
            Triple(12, 13.5, 3),
            Triple(13, 14.0, 4),
        ).forEach { (level, kmh, repetitions) ->
            repeat(repetitions) { repetition ->
                add(RunningStage("$level.${repetition + 1}", kmh))
            }
        }
        // Speed rises 0.5 km/h per level, so level 16 runs at 15.5 km/h.
        for (level in 14..23) {
            repeat(8) { repetition ->
                add(RunningStage("$level.${repetition + 1}", 14.5 + (level - 14) * 0.5))
            }
        }
    }

    /**
     * There are 40 stages, running from 8.0 km/h up to 27.5 km/h.
     */
    private val iftStages = List(40) { index ->
        RunningStage((index + 1).toString(), 8.0 + index * 0.5)
    }

    /**
     * completed is a 1-based count, so 0, a negative number or anything above 91 yields a dash.
     */
    fun yoYoResult(completed: Int): String =
        yoYoStages.getOrNull(completed - 1)?.level ?: "—"

    fun iftResult(completed: Int, resources: Resources): String =
        iftStages.getOrNull(completed - 1)?.let { speed(it.kmh) }
            ?: resources.getString(R.string.ui_nie_wyznaczono)

    fun yoYoEvents(resources: Resources): List<RunningEvent> = buildList {
        var timeMs = 0L
        yoYoStages.forEachIndexed { index, stage ->
            // Time in milliseconds to cover one 20 m leg at the stage speed.
            val oneWayMs = 20 * 3600.0 / stage.kmh
            // At 10 km/h one leg takes 7200 ms, so the return cue comes at 7200 ms and recovery at
            // 14400 ms.
            add(RunningEvent(timeMs, RunningCue.START, resources.getString(R.string.ui_etap_1_s_bieg_do_linii, stage.level), index))
            add(RunningEvent(timeMs + oneWayMs.roundToLong(), RunningCue.CHECKPOINT, resources.getString(R.string.ui_running_return, stage.level), index, gate = RunningGate.LAST))
            // The doubled value is rounded once, so two rounded half-legs are not added together.
            val recoveryMs = timeMs + (oneWayMs * 2).roundToLong()
            add(RunningEvent(
                recoveryMs,
                RunningCue.RECOVERY,
                resources.getString(R.string.ui_odpoczynek_10_s_5_m_w),
                index + 1,
                resources.getString(R.string.ui_dziesiec_sekund_odpoczynku),
                RunningGate.FIRST,
            ))
            // A fixed 10 s rest separates each recovery cue from the next stage's start.
            timeMs = recoveryMs + 10_000
        }
    }

    fun iftEvents(resources: Resources): List<RunningEvent> = buildList {
        // The runner shuttles along the cones in the order A, B, C, B. lap counts legs across all
        // stages, so each stage starts where the previous one ended.
        val labels = listOf("A", "B", "C", "B")
        var lap = 0
        iftStages.forEachIndexed { stageIndex, stage ->
            // Time in milliseconds to cover one 20 m leg at the stage speed.
            val lapMs = 20 * 3600.0 / stage.kmh
            val stageLabel = resources.getString(R.string.ui_etap_1_s_2_s, stage.level, speed(stage.kmh))
            // Stages are spaced a fixed 45 s apart: 30 s of running and 15 s of rest.
            val startMs = stageIndex * 45_000L
            add(RunningEvent(
                startMs,
                RunningCue.START,
                "$stageLabel · ${labels[lap % labels.size]} → ${labels[(lap + 1) % labels.size]}",
                stageIndex,
            ))
            var localLap = 1
            // Only legs ending strictly before 30 s get a checkpoint. At 8 km/h legs take 9000 ms,
            // giving cues at 9, 18 and 27 s, and the loop exits with localLap at 4.
            while ((localLap * lapMs).roundToLong() < 30_000L) {
                val target = labels[(lap + localLap) % labels.size]
                val next = labels[(lap + localLap + 1) % labels.size]
                add(RunningEvent(
                    startMs + (localLap * lapMs).roundToLong(),
                    RunningCue.CHECKPOINT,
                    "$stageLabel · $target → $next",
                    stageIndex,
                    gate = iftGate(target),
                ))
                localLap++
            }
            // The recovery gets a gate only when a leg ends exactly at the 30 s mark.
            val endsOnBoundary = (localLap * lapMs).roundToLong() == 30_000L
            // This also counts the leg that was cut off at 30 s, so the next start uses the cone
            // the runner was heading toward.
            lap = (lap + localLap) % labels.size
            val nextLabel = labels[lap]
            add(RunningEvent(
                startMs + 30_000L,
                RunningCue.RECOVERY,
                resources.getString(R.string.ui_odpoczynek_15_s_nastepny_start_1, nextLabel, labels[(lap + 1) % labels.size]),
                stageIndex + 1,
                resources.getString(R.string.ui_odpoczynek_nastepny_start_z_linii_1, nextLabel, labels[(lap + 1) % labels.size]),
                if (endsOnBoundary) iftGate(nextLabel) else null,
            ))
        }
    }

    /**
     * Only the A and C ends map to gates, and B yields null.
     */
    private fun iftGate(label: String) = when (label) {
        "A" -> RunningGate.FIRST
        "C" -> RunningGate.LAST
        else -> null
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark on every device, as in "13.5 km/h".
     */
    fun speed(kmh: Double): String = String.format(Locale.ROOT, "%.1f km/h", kmh)
}
