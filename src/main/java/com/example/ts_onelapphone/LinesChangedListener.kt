/*
 * Adapts a three-argument callback (old control lines, new control lines, a wall value) by passing
 * all three unchanged to MainActivity.onLinesChanged.
 */
package com.example.ts_onelapphone

import com.hoho.android.usbserial.driver.UsbSerialPort

internal class LinesChangedListener(private val activity: MainActivity) :
    Function3<Set<UsbSerialPort.ControlLine>, Set<UsbSerialPort.ControlLine>, Long, Unit> {
    override fun invoke(oldL: Set<UsbSerialPort.ControlLine>, newL: Set<UsbSerialPort.ControlLine>, wall: Long) {
        activity.onLinesChanged(oldL, newL, wall)
    }
}
