/*
 * Shadows UsbDevice's native id lookup using the last two path parts of its name:
 * /dev/bus/usb/001/003 gives 1 × 1000 + 3 = 1003.
 */
package com.example.ts_onelapphone

import android.hardware.usb.UsbDevice
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Robolectric leaves UsbDevice's native id at 0; a phone derives it from the name: bus × 1000 + device. */
@Implements(UsbDevice::class)
class UsbDeviceIds {
    companion object {
        @JvmStatic
        @Implementation
        fun native_get_device_id(name: String): Int = name.split("/").takeLast(2).let { it[0].toInt() * 1000 + it[1].toInt() }
    }
}
