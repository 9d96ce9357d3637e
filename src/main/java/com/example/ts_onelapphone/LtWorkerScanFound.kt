package com.example.ts_onelapphone

import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handle one attached adapter: open it, identify it and send the division command, mark the worker
 * connected on the main thread, then publish. Returns false if the device can't be opened or doesn't identify.
 */
internal suspend fun LtWorker.found(
    driver: UsbSerialDriver,
    port: UsbSerialPort,
    onConnected: () -> Unit,
): Boolean {
    val connection = manager.openDevice(driver.device) ?: return false
    try {
        val decoder = LtProtocol.Decoder()
        val buffer = ByteArray(256)
        val isLaptimer = try {
            port.open(connection)
            port.setParameters(LtProtocol.BAUD, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE)
            exchange(port, decoder, buffer, LtProtocol.identify, LtProtocol.IDENTIFY, 300L)
        } catch (e: IOException) {
            trace("Port ${driver.device.deviceId}: ${e.message}"); false
        }
        if (!isLaptimer) return false
        // A failed division exchange throws instead of returning false, and the finally block
        // still releases the device.
        if (!exchange(port, decoder, buffer, LtProtocol.division(), LtProtocol.DIVIDE, 150L)) {
            throw LtWorker.AckTimeout()
        }
        // The status changes on the main thread, and publishing then continues on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            onConnectedFound(onConnected)
        }
        publish(port, decoder, buffer)
        return true
    } finally {
        // The port closes before the connection, and the connection closes even if closing the
        // port throws.
        try { if (port.isOpen) port.close() } finally { connection.close() }
    }
}
