package com.example.ts_onelapphone

// Waits until the permission request has been answered, then scans again.
internal suspend fun awaitPermissionAndScan(activity: MainActivity) {
    // The scan runs only after this returns. An exception from the wait skips the scan.
    activity.ftdi.awaitPermissionDecision()
    activity.scanLt()
}
