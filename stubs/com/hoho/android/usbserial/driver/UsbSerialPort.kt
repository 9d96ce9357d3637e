// Stand-in for the USB serial library (usb-serial-for-android), which no registry here serves:
// only the members that the app calls.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbDeviceConnection
import java.util.EnumSet

interface UsbSerialPort {
    enum class ControlLine { RTS, CTS, DTR, DSR, CD, RI }

    val isOpen: Boolean
    var dtr: Boolean
    var rts: Boolean
    val controlLines: EnumSet<ControlLine>

    fun open(connection: UsbDeviceConnection)
    fun close()
    fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int)
    fun read(buffer: ByteArray, timeoutMs: Int): Int
    fun write(buffer: ByteArray, timeoutMs: Int)

    companion object {
        const val DATABITS_8 = 8
        const val STOPBITS_1 = 1
        const val PARITY_NONE = 0
    }
}
