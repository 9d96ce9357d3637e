package com.example.ts_onelapphone

import java.io.File

// Prepare the sound-check preview recording for the given cues
suspend fun MainActivity.playSoundCheckRecording(cues: List<RunningEvent>): File =
    RunningSoundtrack.prepare(cacheDir, "preview", cues, 300)
