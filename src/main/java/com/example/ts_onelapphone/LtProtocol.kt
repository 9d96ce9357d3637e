package com.example.ts_onelapphone

/** LT display protocol: command framing and reply decoding. */
object LtProtocol {
    const val BAUD = 115_200

    const val DISPLAY = 2
    const val IDENTIFY = 46
    const val DIVIDE = 1
    private const val TIME_DISPLAY_EFFECT = 0x3b
    val fontSizes = listOf(1, 2, 3)

    val identify: ByteArray = wrap(byteArrayOf(0x32, 0xe8.toByte(), 1, IDENTIFY.toByte()))
    fun division(): ByteArray = command(byteArrayOf(DIVIDE.toByte()))

    fun display(text: String, font: Int): ByteArray {
        val out = byteArrayOf(DISPLAY.toByte(), TIME_DISPLAY_EFFECT.toByte()).toMutableList()
        // Every character, including the trailing CR/LF, is sent as (font | 0x10), 0, char.
        (text + "\r\n").forEach { ch ->
            out += (font or 0x10).toByte()
            out += 0
            out += ch.code.toByte()
        }
        out += listOf<Byte>(0, 0, 0)
        return command(out.toByteArray())
    }

    private fun command(payload: ByteArray): ByteArray {
        return wrap(byteArrayOf(0x32, 0xe8.toByte(), 1) + payload)
    }
    private fun wrap(b: ByteArray): ByteArray {
        var n = 0
        for (v in b) { n += v.toInt() and 255 }
        // Body, then its 16-bit byte sum (low byte first) and the 0xAE end marker; in body and sum
        // 0xA5, 0xAA and 0xAE travel escaped as 0xAA and their low nibble, as the Decoder reads them.
        val escaped = (b + byteArrayOf(n.toByte(), (n shr 8).toByte())).flatMap { v ->
            if ((v.toInt() and 255) in listOf(0xa5, 0xaa, 0xae)) listOf(0xaa.toByte(), (v.toInt() and 15).toByte()) else listOf(v)
        }
        return byteArrayOf(0xa5.toByte()) + escaped + byteArrayOf(0xae.toByte())
    }

    /** Parses replies read back from the LT display. */
    class Decoder {
        private val data = mutableListOf<Int>()
        private var esc = false
        private var started = false

        fun receive(buffer: ByteArray, count: Int): List<Int> {
            val ids = mutableListOf<Int>()
            for (i in 0 until count) {
                val c = buffer[i].toInt() and 255
                if (c == 0xa5) { data.clear(); started = true; esc = false; continue }
                if (!started) continue
                if (c == 0xae) { if (!esc) reply()?.let { ids += it }; started = false; continue }
                if (esc) { esc = false; if (c in listOf(5, 10, 14)) data += c or 0xa0 else started = false }
                else if (c == 0xaa) esc = true else data += c
                if (data.size > 4096) started = false
            }
            return ids
        }

        private fun reply(): Int? {
            if (data.size < 5 || data[0] != 0xe8 || data[1] != 0x32 || data[2] != 1) return null
            val want = data[data.size - 2] or (data[data.size - 1] shl 8)
            if ((data.subList(0, data.size - 2).sum() and 0xffff) != want) return null
            return when {
                data[3] == IDENTIFY && data.size >= 15 && data[4] <= 1 && data[5] <= 1 -> IDENTIFY
                data[3] == 0x7b && data.size == 12 -> data[9]
                else -> null
            }
        }
    }
}
