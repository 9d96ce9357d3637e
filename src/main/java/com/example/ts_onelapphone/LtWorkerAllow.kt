package com.example.ts_onelapphone

import kotlinx.coroutines.Deferred

/** Suspends until [result] completes and returns its value. */
internal suspend fun allow(result: Deferred<Boolean>): Boolean = result.await()
