// Stand-in for the USB serial library (usb-serial-for-android), which no registry here serves:
// the driver interface, FTDI's driver and the prober, with only the members that the app calls.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

interface UsbSerialDriver {
    val device: UsbDevice
    val ports: List<UsbSerialPort>
}

/** One port, behind which stands the device that [StandInDevices] holds under the device's name. */
class FtdiSerialDriver(override val device: UsbDevice) : UsbSerialDriver {
    override val ports: List<UsbSerialPort> = listOf(StandInPort(device))
}

class UsbSerialProber {
    /** An FtdiSerialDriver for each attached device of FTDI's vendor id. */
    fun findAllDrivers(manager: UsbManager): List<UsbSerialDriver> =
        manager.deviceList.values.filter { it.vendorId == FTDI_VENDOR_ID }.map { FtdiSerialDriver(it) }

    companion object {
        const val FTDI_VENDOR_ID = 0x0403
        private val default = UsbSerialProber()
        @JvmStatic fun getDefaultProber() = default
    }
}
