package com.example.ts_onelapphone

/** A moment: wall-clock milliseconds and SystemClock.elapsedRealtime() milliseconds. */
data class EventTime(val wall: Long, val elapsed: Long)
