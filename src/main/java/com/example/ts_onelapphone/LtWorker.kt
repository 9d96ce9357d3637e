/*
 * Finds an LT display among the attached USB serial devices and keeps it showing the latest text.
 * scan moves status from NOT_CONNECTED to SCANNING. It then runs a coroutine that asks for USB
 * permission where needed and passes each device's first port, with onConnected, to found. It
 * stops at the first device for which found returns true. Its finally block always clears deviceId
 * and returns status to NOT_CONNECTED, so scan can be called again. publish sends a display frame
 * whenever text changes, and exchange writes a command and waits for the reply carrying the
 * expected id. status lives in Compose state and text is volatile, so the UI thread and the IO
 * worker both see current values.
 */
package com.example.ts_onelapphone

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The LT display: finds it among the USB serial devices and keeps it showing [text]. */
class LtWorker(private val context: Context) {
    /**
     * Each status carries the string resource that the settings dialog shows next to the LT scan
     * button.
     */
    enum class Status(val labelRes: Int) {
        NOT_CONNECTED(R.string.ui_rozlaczono),
        SCANNING(R.string.ui_szukanie),
        CONNECTED(R.string.ui_polaczono),
    }

    /** The display did not acknowledge a command in time. */
    class AckTimeout : IOException("LT: no acknowledgement")

    /**
     * Public so callers can query and open the same devices that scan iterates.
     */
    val manager: UsbManager = context.getSystemService(UsbManager::class.java)
    /**
     * Prefixed with the package name, so the permission broadcast action differs from other apps'
     * actions.
     */
    private val permissionAction = "${context.packageName}.LT_USB_PERMISSION"

    /** State-backed, so that Compose and ltTimeUpdateLoop see it. */
    private val state = mutableStateOf(Status.NOT_CONNECTED)
    val status: Status
        get() = state.value

    /**
     * Writes go through the Compose state, so composables reading status recompose when it
     * changes.
     */
    fun setStatus(status: Status) {
        state.value = status
    }

    val scanning: Boolean
        get() = status == Status.SCANNING

    /** The device being tried or connected. */
    @Volatile
    var deviceId: Int? = null
        /**
         * Set to each candidate before its permission request and probe, and cleared in scan's
         * finally block, so readers see the device being tried or held, or null when idle.
         */
        private set

    /** What the display is to show. */
    @Volatile
    var text = ""

    /**
     * Logs under the tag "LtWorker". Each skipped or failed device leaves one line here.
     */
    fun trace(message: String) {
        Log.i("LtWorker", message)
    }

    /** Tries each serial device but [skipDeviceId] until one is an LT display, then publishes to it. */
    fun scan(scope: CoroutineScope, skipDeviceId: Int?, onConnected: () -> Unit) {
        // Only an idle worker starts a scan. A second call while SCANNING or CONNECTED returns at
        // once instead of starting a parallel loop.
        if (status != Status.NOT_CONNECTED) return
        setStatus(Status.SCANNING)
        scope.launch {
            try {
                // Devices are tried in the prober's order. The port probe runs on Dispatchers.IO
                // because it blocks on serial reads and writes.
                for (driver in UsbSerialProber.getDefaultProber().findAllDrivers(manager)) {
                    val device = driver.device
                    // The device passed as skipDeviceId is never probed. MainActivity passes the
                    // gate input's device here.
                    if (device.deviceId == skipDeviceId) continue
                    deviceId = device.deviceId
                    try {
                        // A device is probed only once permission is held, either already or
                        // granted through the dialog. A refusal only logs and moves on to the next
                        // device.
                        if (!manager.hasPermission(device) && !requestPermission(device)) {
                            trace("Port ${device.deviceId}: no permission")
                        } else if (withContext(Dispatchers.IO) { found(driver, driver.ports.first(), onConnected) }) {
                            break
                        } else {
                            trace("Port ${device.deviceId}: not an LT display")
                        }
                    } catch (e: IOException) {
                        trace("Port ${device.deviceId}: ${e.message}")
                        // An IOException after the status has become CONNECTED ends the whole scan
                        // instead of trying further devices. One example is the AckTimeout thrown
                        // by publish.
                        if (status == Status.CONNECTED) break
                    }
                }
            } finally {
                // Runs on normal end, on break, on an exception and on cancellation of the scope.
                // Whatever happens, the worker ends up idle with no device.
                deviceId = null
                setStatus(Status.NOT_CONNECTED)
            }
        }
    }

    /**
     * Suspends until the system answers the permission dialog, then reports whether permission is
     * now held.
     */
    private suspend fun requestPermission(device: UsbDevice): Boolean {
        // Completed by the receiver with the result of hasPermission, not with the intent's
        // extras.
        val answer = CompletableDeferred<Boolean>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                answer.complete(manager.hasPermission(device))
            }
        }
        // Registered before the request, so an answer cannot arrive while no receiver is
        // listening. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(permissionAction), ContextCompat.RECEIVER_NOT_EXPORTED)
        try {
            // The explicit package, together with FLAG_IMMUTABLE, means only this app's
            // not-exported receiver gets the result broadcast.
            val intent = Intent(permissionAction).setPackage(context.packageName)
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE))
            return allow(answer)
        } finally {
            // The receiver is removed whether allow returns or throws, including on coroutine
            // cancellation.
            context.unregisterReceiver(receiver)
        }
    }

    /** Writes [command], then reads replies until one gives [id] (true) or [timeoutMs] runs out (false). */
    fun exchange(
        port: UsbSerialPort,
        decoder: LtProtocol.Decoder,
        buffer: ByteArray,
        command: ByteArray,
        id: Int,
        timeoutMs: Long,
    ): Boolean {
        // The write has its own timeout of timeoutMs. The reply deadline below starts only after
        // the write returns.
        port.write(command, timeoutMs.toInt())
        // The deadline is measured on System.nanoTime, so wall-clock changes cannot stretch or cut
        // the wait.
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            // The remaining time is recomputed before every read. For example, with a 150 ms
            // timeout and a first read that returns after 60 ms without the id, the next read
            // waits at most 90 ms.
            val left = (end - System.nanoTime()) / 1_000_000
            if (left <= 0) return false
            val count = port.read(buffer, left.toInt())
            // Every chunk, including an empty one, goes through the decoder, so partial replies
            // can be completed by later reads. Any reply decoding to id ends the wait with
            // success.
            if (id in decoder.receive(buffer, count)) return true
            // A read that returns nothing means the port timed out with no data, so the exchange
            // fails without waiting for the deadline.
            if (count <= 0) return false
        }
    }

    /** While connected, shows [text] whenever it differs from what the display shows. */
    suspend fun publish(port: UsbSerialPort, decoder: LtProtocol.Decoder, buffer: ByteArray) {
        // Starts as null, which no text can equal, so the first pass always sends the current
        // text.
        var shown: String? = null
        while (status == Status.CONNECTED) {
            // text is read once per pass, so the frame and shown always refer to the same value
            // even if text changes meanwhile.
            val next = text
            if (next == shown) {
                // Polls every 10 ms while nothing has changed. A new value therefore reaches the
                // display within about one poll plus one exchange.
                delay(10)
                continue
            }
            // Always uses the first entry of LtProtocol.fontSizes.
            val frame = LtProtocol.display(next, LtProtocol.fontSizes.first())
            // Waits up to 150 ms for a reply with the DISPLAY id. AckTimeout is an IOException, so
            // scan's catch logs it, and because the status is CONNECTED it ends the scan.
            if (!exchange(port, decoder, buffer, frame, LtProtocol.DISPLAY, 150L)) throw AckTimeout()
            // Updated only after the acknowledgement, so a frame that failed is sent again on the
            // next pass.
            shown = next
        }
    }
}
