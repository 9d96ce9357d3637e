package com.example.ts_onelapphone

import java.io.File

// Prepare the soundtrack recording for a running test
suspend fun MainActivity.startRunningTestRecording(test: TestMode, events: List<RunningEvent>): File =
    RunningSoundtrack.prepare(cacheDir, test.name, events)
