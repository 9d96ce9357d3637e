package com.example.ts_onelapphone

/** Marks the worker connected and runs [onConnected]. */
internal fun LtWorker.onConnectedFound(onConnected: () -> Unit) {
    // Status is set before the callback, so the callback already sees CONNECTED.
    setStatus(LtWorker.Status.CONNECTED)
    onConnected()
}
