/*
 * Renders a list of timed running cues into a cached 16-bit mono WAV file at 24 kHz. prepare
 * builds the file name from the name, the lead-in and a hash of each event's offset, frequency and
 * duration, and returns an existing file with that name if there is one. Otherwise writeWave
 * streams a header, silence gaps and sine tones into a temp file, which is then renamed into
 * place. Tones are cached per cue and play length during one render, and small little-endian
 * helpers write the header fields.
 */
package com.example.ts_onelapphone

import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

object RunningSoundtrack {
    const val LEAD_IN_MS = 3_000
    private const val SAMPLE_RATE = 24_000
    private const val FRAMES_PER_MS = SAMPLE_RATE / 1000

    suspend fun prepare(
        cacheDir: File,
        name: String,
        events: List<RunningEvent>,
        leadInMs: Int = LEAD_IN_MS,
    ): File {
        val audioDirectory = File(cacheDir, "running-audio")
        if (!audioDirectory.isDirectory && !audioDirectory.mkdirs()) throw IOException("Brak katalogu nagrań")
        val recipe = events.map { Triple(it.offsetMs, it.cue.frequencyHz, it.cue.durationMs) }
        // Changing any event's offset, frequency or duration, or the lead-in, changes this name
        // and forces a fresh render.
        val target = File(audioDirectory, "$name-v2-$leadInMs-${recipe.hashCode()}.wav")
        if (target.isFile) return target
        // Rendering into a temp file means a cancelled or failed write never leaves a partial file
        // under the final name.
        val temporary = File.createTempFile(name, ".wav", audioDirectory)
        try {
            writeWave(temporary, events, leadInMs)
            if (!temporary.renameTo(target)) throw IOException("Nie zapisano nagrania")
            // Remove older renderings of the same soundtrack
            audioDirectory.listFiles()
                ?.filter { it.name.startsWith("$name-v") && it != target }
                ?.forEach { it.delete() }
        } finally {
            // After a successful rename the temp path no longer exists, so this delete only
            // matters when writing or renaming failed.
            temporary.delete()
        }
        return target
    }

    private suspend fun writeWave(target: File, events: List<RunningEvent>, leadInMs: Int) {
        // Events must be non-empty, because last() throws on an empty list. They are expected in
        // offset order, since the last event marks the end of the file.
        val last = events.last()
        // For example, with the last event at 60_000 ms, a 3_000 ms lead-in and a 500 ms cue, this
        // gives (60_000 + 3_000 + 500 + 300) * 24 = 1_531_200 frames.
        val totalFrames = ((last.offsetMs + leadInMs + last.cue.durationMs + 300L) * FRAMES_PER_MS).toInt()
        val data = totalFrames * 2
        // One second of zeros, written repeatedly in chunks by writeSilence.
        val silence = ByteArray(SAMPLE_RATE * 2)
        val cache = mutableMapOf<Pair<RunningCue, Int>, ByteArray>()
        DataOutputStream(target.outputStream().buffered()).use { output ->
            // 16-bit mono PCM WAV header
            output.writeBytes("RIFF")
            // The RIFF size covers everything after this field: the remaining 36 header bytes plus
            // the PCM data.
            output.writeIntLittle(36 + data)
            output.writeBytes("WAVE")
            output.writeBytes("fmt ")
            output.writeIntLittle(16)
            // Audio format 1 is PCM, followed by one channel. The byte rate and block align below
            // follow from 2 bytes per frame.
            output.writeShortLittle(1)
            output.writeShortLittle(1)
            output.writeIntLittle(SAMPLE_RATE)
            output.writeIntLittle(SAMPLE_RATE * 2)
            output.writeShortLittle(2)
            output.writeShortLittle(16)
            output.writeBytes("data")
            output.writeIntLittle(data)

            var writtenFrames = 0
            events.forEachIndexed { index, event ->
                currentCoroutineContext().ensureActive()
                val nextOffset = events.getOrNull(index + 1)?.offsetMs
                // A tone is cut short when the next event starts before it ends: at offset 1000
                // with an 800 ms cue and the next event at 1500, it plays for 500 ms.
                val playMs = nextOffset?.let { minOf(event.cue.durationMs.toLong(), it - event.offsetMs).toInt() }
                    ?: event.cue.durationMs
                val targetFrame = ((event.offsetMs + leadInMs) * FRAMES_PER_MS).toInt()
                // Pads from the end of the previous tone to this event's start. A zero or negative
                // gap writes nothing.
                output.writeSilence(silence, targetFrame - writtenFrames)
                val wave = cache.getOrPut(event.cue to playMs) { sample(event.cue, playMs) }
                output.write(wave)
                writtenFrames = targetFrame + wave.size / 2
            }
            // Pads the tail so the file length matches the data size declared in the header.
            output.writeSilence(silence, totalFrames - writtenFrames)
        }
    }

    private fun DataOutputStream.writeShortLittle(value: Int) {
        write(value and 0xff)
        write((value shr 8) and 0xff)
    }

    private fun DataOutputStream.writeIntLittle(value: Int) {
        repeat(4) { write((value shr (it * 8)) and 0xff) }
    }

    private fun DataOutputStream.writeSilence(buffer: ByteArray, frames: Int) {
        var remaining = frames * 2
        while (remaining > 0) {
            val count = minOf(remaining, buffer.size)
            write(buffer, 0, count)
            remaining -= count
        }
    }

    private fun sample(cue: RunningCue, durationMs: Int): ByteArray {
        val frames = durationMs * FRAMES_PER_MS
        val pcm = ByteArray(frames * 2)
        val step = 2.0 * Math.PI * cue.frequencyHz / SAMPLE_RATE
        // Linear fade in/out to avoid clicks at the tone edges
        val fade = minOf(120, frames / 2).coerceAtLeast(1)
        for (frame in 0 until frames) {
            // Distance to the nearer edge, capped at the fade, so the envelope ramps from 0 to 1
            // and stays at 1 in the middle.
            val distance = minOf(frame, frames - 1 - frame, fade)
            val envelope = distance.toDouble() / fade
            val amplitude = (Short.MAX_VALUE * 0.98 * envelope * sin(step * frame)).roundToInt()
            // Each sample is stored low byte first, as little-endian 16-bit PCM.
            pcm[frame * 2] = amplitude.toByte()
            pcm[frame * 2 + 1] = (amplitude shr 8).toByte()
        }
        return pcm
    }
}
