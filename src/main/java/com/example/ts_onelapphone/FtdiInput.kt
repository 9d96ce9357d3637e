/*
 * Connects to exactly one FTDI USB-serial converter, asks for USB permission first when needed,
 * and then polls the converter's modem control lines every 3 ms on the IO dispatcher. Each change
 * is sent to onChange on the main thread, along with a timestamp taken at the moment of the read.
 * pending, job, status and lines are Compose snapshot state, so the UI and awaitPermissionDecision
 * can observe them. init registers two receivers: one finishes a permission request and the other
 * reacts to attach and detach. close() unregisters them.
 */
package com.example.ts_onelapphone

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.core.content.ContextCompat
import com.hoho.android.usbserial.driver.FtdiSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class FtdiInput(
    private val context: Context,
    private val scope: CoroutineScope,
    private val onChange: (
        prev: Set<UsbSerialPort.ControlLine>,
        curr: Set<UsbSerialPort.ControlLine>,
        atUptimeMs: Long
    ) -> Unit,
    /** Id urządzenia, które connect() pomija przy szukaniu konwertera FTDI. */
    private val ltDeviceId: () -> Int?,
    private val ltScanning: () -> Boolean,
    private val onDisconnected: () -> Unit
) {
    private val manager = context.getSystemService(UsbManager::class.java)
    /**
     * The action carries the package name, and the permission receiver accepts only this action.
     */
    private val permissionAction = "${context.packageName}.USB_PERMISSION"

    /**
     * Holds the driver while the permission dialog is open. It is cleared when the dialog returns
     * a result, on a request error, and in disconnect().
     */
    private var pending: FtdiSerialDriver? by mutableStateOf(null)
    /**
     * Non-null from open() until the finally block of the polling coroutine runs.
     */
    private var job: Job? by mutableStateOf(null)

    /** Id połączonego urządzenia; null poza połączeniem. */
    private var connectedDeviceId: Int? = null

    var status by mutableStateOf(context.getString(R.string.ui_rozlaczono))
        private set

    /** Aktualny stan linii FTDI; null poza połączeniem. */
    var lines by mutableStateOf<Set<UsbSerialPort.ControlLine>?>(null)
        private set

    /** true, gdy czekamy na zgodę USB lub trwa połączenie. */
    val busy: Boolean
        get() = pending != null || job != null

    /** true, gdy dialog zgody USB jest jeszcze otwarty. */
    val awaitingPermission: Boolean
        get() = pending != null

    /** Id połączonego lub oczekującego urządzenia. */
    val deviceId: Int?
        get() = connectedDeviceId ?: pending?.device?.deviceId

    fun connect() {
        // Returns silently, with status unchanged, while a request or connection is active or
        // while ltScanning() is true.
        if (busy || ltScanning()) return
        val drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager)
            .filterIsInstance<FtdiSerialDriver>()
            .filter { it.device.deviceId != ltDeviceId() }
        // singleOrNull gives null for zero matches and for two or more. Example: two FTDI
        // converters, one of them with ltDeviceId(), leave one driver, so it connects. Three FTDI
        // converters with none excluded leave three, so the "only one" status is shown.
        val driver = drivers.singleOrNull()
        if (driver == null) {
            status = if (drivers.isEmpty()) context.getString(R.string.ui_nie_wykryto_konwertera_ftdi)
            else context.getString(R.string.ui_podlacz_tylko_jeden_konwerter_ftdi)
            return
        }
        if (manager.hasPermission(driver.device)) {
            open(driver)
        } else {
            pending = driver
            status = context.getString(R.string.ui_oczekiwanie_na_zgode_usb)
            // The explicit package and request code 0 let the system's result reach the
            // non-exported receiver registered in init.
            val pi = PendingIntent.getBroadcast(
                context, 0,
                Intent(permissionAction).setPackage(context.packageName),
                PendingIntent.FLAG_IMMUTABLE
            )
            try {
                manager.requestPermission(driver.device, pi)
            } catch (e: RuntimeException) {
                // SecurityException dziedziczy z RuntimeException.
                pending = null
                status = context.getString(R.string.ui_blad_zgody_usb_1_s, e.localizedMessage)
            }
        }
    }

    /** Czeka, aż skończy się dialog zgody USB (niezależnie od wyniku). */
    suspend fun awaitPermissionDecision() {
        // This finishes as soon as pending is null. It returns at once if nothing is pending, and
        // otherwise on grant, denial, request error or disconnect().
        snapshotFlow { pending == null }.first { it }
    }

    private fun open(driver: FtdiSerialDriver) {
        status = context.getString(R.string.ui_laczenie_z_ftdi)
        // This is set before the coroutine starts, so deviceId and the detach check see the device
        // straight away.
        connectedDeviceId = driver.device.deviceId
        job = scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Only the converter's first port is used.
                    val port = driver.ports.first()
                    // openDevice returns null on failure. That becomes an IOException, which is
                    // caught below and shown in status.
                    val conn = manager.openDevice(driver.device)
                        ?: throw IOException(context.getString(R.string.ui_usb_open_failed))
                    try {
                        port.open(conn)
                        port.setParameters(9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE)
                        // DTR=0, RTS=1.
                        port.dtr = false
                        port.rts = true
                        // prev starts as null, so the first read always counts as a change. It
                        // sets lines and status but does not call onChange, because no earlier
                        // state exists.
                        var prev: Set<UsbSerialPort.ControlLine>? = null
                        while (isActive) {
                            val curr = port.controlLines.toSet()
                            // Znacznik czasu tuż przy odczycie, nie w chwili obsługi na main.
                            val atMs = android.os.SystemClock.elapsedRealtime()
                            if (prev != curr) {
                                // Compose state and the callback run on Main. Polling waits until
                                // they finish.
                                withContext(Dispatchers.Main) {
                                    lines = curr
                                    status = context.getString(R.string.ui_polaczono_z_ftdi)
                                    prev?.let { onChange(it, curr, atMs) }
                                }
                                prev = curr
                            }
                            // 3 ms między odczytami linii.
                            delay(3)
                        }
                    } finally {
                        // The nested finally still closes the connection if port.close() throws.
                        try {
                            if (port.isOpen) port.close()
                        } finally {
                            conn.close()
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrowing lets cancellation end the coroutine as cancelled instead of being
                // reported as an error.
                throw e
            } catch (e: IOException) {
                status = context.getString(R.string.ui_blad_usb_1_s, e.localizedMessage)
            } catch (e: SecurityException) {
                status = context.getString(R.string.ui_brak_dostepu_do_urzadzenia_usb)
            } finally {
                // This runs however the job ends, whether by cancellation, an I/O or security
                // error, or scope shutdown. It clears the connection state and calls
                // onDisconnected() every time.
                lines = null
                connectedDeviceId = null
                job = null
                onDisconnected()
            }
        }
    }

    /**
     * Cancelling only asks the job to stop. job and connectedDeviceId stay set, and busy stays
     * true, until the coroutine's finally block runs.
     */
    fun disconnect() {
        pending = null
        job?.cancel()
        lines = null
        status = context.getString(R.string.ui_rozlaczono)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            if (intent.action != permissionAction) return
            // Broadcasts that arrive when nothing is pending are ignored, for example after
            // disconnect() cleared the request.
            val driver = pending ?: return
            pending = null
            if (manager.hasPermission(driver.device)) {
                open(driver)
            } else {
                status = ctx.getString(R.string.ui_brak_zgody_na_dostep_do_usb)
            }
        }
    }

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.action) {
                // connect() itself returns if the class is busy or scanning, so repeated attach
                // events do nothing.
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> connect()
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    // Only the connected or pending device counts. Detaching any other USB device
                    // leaves the connection alone.
                    val myId = connectedDeviceId ?: pending?.device?.deviceId
                    if (myId != null &&
                        manager.deviceList.values.none { it.deviceId == myId }
                    ) {
                        disconnect()
                        // This replaces the status that disconnect() just set.
                        status = ctx.getString(R.string.ui_odlaczono_konwerter_ftdi)
                    }
                }
            }
        }
    }

    init {
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(permissionAction),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Attach and detach broadcasts come from the system, so this receiver is registered as
        // exported.
        ContextCompat.registerReceiver(
            context,
            usbReceiver,
            IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            },
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    /**
     * Each receiver is registered once in init. A second close() would make unregisterReceiver
     * throw IllegalArgumentException.
     */
    fun close() {
        disconnect()
        context.unregisterReceiver(receiver)
        context.unregisterReceiver(usbReceiver)
    }
}
