// Stand-in devices behind the stand-in serial ports: the timing gate and the LT display that the app
// talks to. A run or a test puts them here under their UsbDevice's name.
package com.hoho.android.usbserial.driver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

interface StandInDevice {
    fun controlLines(): Set<UsbSerialPort.ControlLine> = emptySet()
    fun receive(bytes: ByteArray) {}
    /** What the device sends back, waiting up to [timeoutMs] for the first byte. */
    fun send(buffer: ByteArray, timeoutMs: Int): Int = 0.also { Thread.sleep(timeoutMs.toLong()) }
}

object StandInDevices {
    val byName = ConcurrentHashMap<String, StandInDevice>()
}

/** A timing gate: its inputs are the control lines, which a run or a test sets. */
class TimingGate : StandInDevice {
    @Volatile var lines: Set<UsbSerialPort.ControlLine> = emptySet()
    /** The lines as the port last read them. */
    @Volatile var read: Set<UsbSerialPort.ControlLine>? = null
        private set
    override fun controlLines() = lines.also { read = it }
}

/**
 * An LT display: reads LtProtocol's frames (0xA5, body [0x32, 0xE8, 1, command, …], 16-bit sum low byte
 * first, 0xAE), answers IDENTIFY (46) and acknowledges every other command (0x7B, its id at byte 9),
 * and keeps the text of the last DISPLAY (2). With [answers] false it stays silent.
 */
class LtDisplay(private val answers: Boolean = true) : StandInDevice {
    @Volatile var shown: String? = null
        private set
    private val frame = mutableListOf<Int>()
    private var inFrame = false
    private var escaped = false
    private val replies = LinkedBlockingQueue<Byte>()

    // In body and sum 0xA5, 0xAA and 0xAE come escaped as 0xAA and the low nibble.
    override fun receive(bytes: ByteArray) = bytes.forEach { b ->
        val c = b.toInt() and 255
        val n = frame.size
        when {
            c == 0xa5 -> { inFrame = true; escaped = false; frame.clear() }
            !inFrame -> {}
            c == 0xae -> {
                inFrame = false
                if (n >= 6 && frame.subList(0, n - 2).sum() and 0xffff == frame[n - 2] or (frame[n - 1] shl 8)) handle(frame.subList(0, n - 2))
            }
            escaped -> { escaped = false; frame += c or 0xa0 }
            c == 0xaa -> escaped = true
            else -> frame += c
        }
    }

    private fun handle(body: List<Int>) {
        if (!answers || body.take(3) != listOf(0x32, 0xe8, 1)) return
        val command = body[3]
        // DISPLAY: an effect byte, then (font | 0x10, 0, char) a character, ended by CR LF.
        if (command == 2) shown = body.drop(5).chunked(3).filter { it[0] and 0x10 != 0 }.map { it[2].toChar() }
            .joinToString("").substringBefore("\r\n")
        val payload = if (command == 46) listOf(46, 0, 1, 0x4c, 0x54, 1, 0, 0, 0, 0) else listOf(0x7b, 0, 0, 0, 0, 0, command)
        // The reply, with its sum, escapes 0xA5, 0xAA and 0xAE as 0xAA and the low nibble.
        val reply = listOf(0xe8, 0x32, 1) + payload
        replies += 0xa5.toByte()
        for (v in reply + listOf(reply.sum() and 255, reply.sum() shr 8)) {
            if (v == 0xa5 || v == 0xaa || v == 0xae) replies += listOf(0xaa.toByte(), (v and 15).toByte()) else replies += v.toByte()
        }
        replies += 0xae.toByte()
    }

    override fun send(buffer: ByteArray, timeoutMs: Int): Int {
        buffer[0] = replies.poll(timeoutMs.toLong(), TimeUnit.MILLISECONDS) ?: return 0
        var n = 1
        while (n < buffer.size) buffer[n++] = replies.poll() ?: return n - 1
        return n
    }
}
