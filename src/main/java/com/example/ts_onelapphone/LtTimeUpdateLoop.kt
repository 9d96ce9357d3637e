package com.example.ts_onelapphone

// Poll LT status and update the LT time every 40 ms while connected
suspend fun MainActivity.ltTimeUpdateLoop() {
    while (lt.status == LtWorker.Status.CONNECTED) {
        updateLtTime()
        // Suspension point; cancelling the coroutine ends the loop here.
        kotlinx.coroutines.delay(40)
    }
}
