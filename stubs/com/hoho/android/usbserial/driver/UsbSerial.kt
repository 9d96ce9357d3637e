// Stand-in for the USB serial library (usb-serial-for-android), which no registry here serves: only
// the members that the app calls. Each port hands on to the stand-in device kept under its device's name.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import java.io.IOException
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

interface UsbSerialDriver {
    val device: UsbDevice
    val ports: List<UsbSerialPort>
}

class FtdiSerialDriver(override val device: UsbDevice) : UsbSerialDriver {
    override val ports = listOf<UsbSerialPort>(StandInPort(device))
}

/**
 * Probes only by FTDI's vendor id, whereas the library's default prober also recognises other chip
 * families.
 */
class UsbSerialProber {
    /** An FtdiSerialDriver for each attached device of FTDI's vendor id. */
    fun findAllDrivers(manager: UsbManager): List<UsbSerialDriver> =
        manager.deviceList.values.filter { it.vendorId == 0x0403 }.map { FtdiSerialDriver(it) }

    companion object {
        private val default = UsbSerialProber()
        @JvmStatic fun getDefaultProber() = default
    }
}

internal class StandInPort(private val device: UsbDevice) : UsbSerialPort {
    override var isOpen = false
    override var dtr = false
    override var rts = false
    private val far get() = StandInDevices.byName[device.deviceName] ?: throw IOException("No device")
    override val controlLines: EnumSet<UsbSerialPort.ControlLine>
        get() = EnumSet.noneOf(UsbSerialPort.ControlLine::class.java).apply { addAll(far.controlLines()) }
    override fun open(connection: UsbDeviceConnection) { far; isOpen = true }
    override fun close() { isOpen = false }
    /**
     * Ignores every argument, whereas the library's FTDI driver programs the baud rate, data bits,
     * stop bits and parity.
     */
    override fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {}
    override fun read(buffer: ByteArray, timeoutMs: Int) = far.send(buffer, timeoutMs)
    override fun write(buffer: ByteArray, timeoutMs: Int) = far.receive(buffer)
}
