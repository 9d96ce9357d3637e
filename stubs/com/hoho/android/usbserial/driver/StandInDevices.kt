// Stand-in devices behind the stand-in USB serial ports: the timing gate and the LT display that the
// app talks to. A run or a test puts them here under their UsbDevice's name.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import java.io.IOException
import java.util.EnumSet
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** What stands at the far end of a serial port. */
interface StandInDevice {
    fun controlLines(): Set<UsbSerialPort.ControlLine> = emptySet()
    fun receive(bytes: ByteArray) {}
    /** Bytes the device sends back, waiting up to [timeoutMs] for the first one. */
    fun send(buffer: ByteArray, timeoutMs: Int): Int = 0.also { Thread.sleep(timeoutMs.toLong()) }
}

object StandInDevices {
    val byName = java.util.concurrent.ConcurrentHashMap<String, StandInDevice>()
}

/** A timing gate: its inputs are modem control lines, which a run or a test sets. It answers nothing. */
class TimingGate : StandInDevice {
    @Volatile var lines: Set<UsbSerialPort.ControlLine> = emptySet()
    /** The lines as the port last read them. */
    @Volatile var read: Set<UsbSerialPort.ControlLine>? = null
        private set
    override fun controlLines() = lines.also { read = it }
}

/**
 * An LT display. It reads the frames that LtProtocol writes (0xA5, body, 16-bit byte sum low byte
 * first, 0xAE; the body is [0x32, 0xE8, 1, command, payload…]), answers IDENTIFY (46) with its
 * identity and every other command with the 0x7B acknowledgement whose byte 9 is the command's id,
 * and keeps the text that the last DISPLAY (2) command showed. With [answers] false it stays silent.
 */
class LtDisplay(@Volatile var answers: Boolean = true) : StandInDevice {
    @Volatile var shown: String? = null
        private set
    private val frame = mutableListOf<Int>()
    private var inFrame = false
    private val replies = LinkedBlockingQueue<Byte>()

    override fun receive(bytes: ByteArray) = bytes.forEach { b ->
        val c = b.toInt() and 255
        if (!inFrame) { if (c == 0xa5) { frame.clear(); inFrame = true }; return@forEach }
        // The frame is not escaped, so an 0xAE ends it only where the sum before it checks out.
        if (c == 0xae && frame.size >= 6 && checksumOk()) { inFrame = false; handle(frame.subList(0, frame.size - 2)) }
        else frame += c
    }

    private fun checksumOk(): Boolean {
        val n = frame.size
        return frame.subList(0, n - 2).sum() and 0xffff == frame[n - 2] or (frame[n - 1] shl 8)
    }

    private fun handle(body: List<Int>) {
        if (!answers || body[0] != 0x32 || body[1] != 0xe8 || body[2] != 1) return
        val command = body[3]
        if (command == 2) {
            // DISPLAY: an effect byte, then (font | 0x10, 0, char) for each character, ended by CR LF.
            shown = body.drop(5).chunked(3).filter { it.size == 3 && it[0] and 0x10 != 0 }
                .map { it[2].toChar() }.joinToString("").substringBefore("\r\n")
        }
        reply(if (command == 46) listOf(46, 0, 1, 0x4c, 0x54, 1, 0, 0, 0, 0) else listOf(0x7b, 0, 0, 0, 0, 0, command))
    }

    /** Sends [0xE8, 0x32, 1] + [payload] with its sum, escaping 0xA5, 0xAA and 0xAE as 0xAA, low nibble. */
    private fun reply(payload: List<Int>) {
        val body = listOf(0xe8, 0x32, 1) + payload
        val sum = body.sum()
        replies += 0xa5.toByte()
        (body + listOf(sum and 255, (sum shr 8) and 255)).forEach {
            if (it == 0xa5 || it == 0xaa || it == 0xae) { replies += 0xaa.toByte(); replies += (it and 15).toByte() }
            else replies += it.toByte()
        }
        replies += 0xae.toByte()
    }

    override fun send(buffer: ByteArray, timeoutMs: Int): Int {
        val first = replies.poll(timeoutMs.toLong(), TimeUnit.MILLISECONDS) ?: return 0
        buffer[0] = first
        var n = 1
        while (n < buffer.size) {
            buffer[n] = replies.poll() ?: break
            n++
        }
        return n
    }
}

/** The serial port of a device: hands on to the stand-in device kept under the device's name. */
internal class StandInPort(private val device: UsbDevice) : UsbSerialPort {
    override var isOpen = false
    override var dtr = false
    override var rts = false
    private val far get() = StandInDevices.byName[device.deviceName] ?: throw IOException("No device")

    override val controlLines: EnumSet<UsbSerialPort.ControlLine>
        get() = EnumSet.noneOf(UsbSerialPort.ControlLine::class.java).apply { addAll(far.controlLines()) }

    override fun open(connection: UsbDeviceConnection) { far; isOpen = true }
    override fun close() { isOpen = false }
    override fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {}
    override fun read(buffer: ByteArray, timeoutMs: Int) = far.send(buffer, timeoutMs)
    override fun write(buffer: ByteArray, timeoutMs: Int) = far.receive(buffer)
}
