package com.example.ts_onelapphone

import com.hoho.android.usbserial.driver.TimingGate
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.CD
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.CTS
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.DSR
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.RI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A time shown as seconds, in milliseconds. */
fun millis(shown: String?) = Math.round(shown!!.toDouble() * 1000)

/** The host's frames move its clock a little between two pulses: a shown time is this near. */
fun assertNear(expectedMs: Long, shown: String?) =
    assertTrue("$shown is not near $expectedMs ms", Math.abs(millis(shown) - expectedMs) <= 200)

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val gate = TimingGate()
    private val phone = Phone()

    @After
    fun close() = phone.close()

    // Each pulse takes no clock time, but the gap after it does, and the trailing frames add 100
    // ms.
    private fun pulses(vararg steps: Pair<ControlLine, Long>) {
        for ((line, gap) in steps) {
            phone.pulse(gate, line)
            phone.advance(gap)
        }
        phone.frames()
    }

    // Gives the merged texts of the first cell that contains "Run". After both runs this is run 2,
    // so the newest row comes first.
    private fun numberCell() = with(phone) { nodes().map { it.texts() }.first { "Run" in it } }

    @Test
    fun pulsesMakeMeasurementsInEachModeAndTheTableEditsTheirSurnames() {
        attach(1, gate)
        phone.start()
        phone.await { phone.activity.ftdi.lines != null }

        // Sprint: input 1 starts, inputs 2, 3, 4 are 5, 10 and 30 m.
        phone.click("Sprint 5/10/30 m")
        // Pulses land at 0, 1000, 1800 and 4000 ms, giving 5, 10 and 30 m at 1.0, 1.8 and 4.0 s.
        pulses(CTS to 1000L, DSR to 800L, CD to 2200L, RI to 100L)
        phone.await { phone.valueOf("30 m") != "—" }
        val marks = listOf("5 m", "10 m", "30 m").map { millis(phone.valueOf(it)) }
        assertNear(1000, phone.valueOf("5 m"))
        assertNear(1800, phone.valueOf("10 m"))
        assertNear(4000, phone.valueOf("30 m"))
        // Splits come exactly from the shown marks, for example 1800 − 1000 = 800.
        assertEquals(marks[1] - marks[0], millis(phone.valueOf("1–2")))
        assertEquals(marks[2] - marks[1], millis(phone.valueOf("2–3")))

        // 5-0-5, a single-gate mode: a pulse within 800 ms of the last on its input is dropped.
        phone.click("5-0-5")
        // Pulses come at 0 and 500 ms, and the second is dropped. With the gap and the frames, the
        // clock reaches about 1000 ms.
        pulses(CTS to 500L, CTS to 400L)
        assertEquals("—", phone.valueOf("Finish"))
        // This pulse comes 500 ms after the dropped one but about 1000 ms after the first, and it
        // is kept.
        pulses(CTS to 0L)
        phone.await { phone.valueOf("Finish") != "—" }
        assertNear(1000, phone.valueOf("Finish"))

        // The surname dialog saves a trimmed surname, cancel keeps it, and a blank one shows no line.
        fun edit(surname: String, button: String) {
            phone.click("Run")
            assertTrue("Edit surname" in phone.texts())
            phone.type(surname)
            phone.click(button)
        }
        edit("  Nowak ", "OK")
        assertEquals(listOf("Run", "2", "Nowak"), numberCell())
        edit("Kowalski", "Cancel")
        assertEquals(listOf("Run", "2", "Nowak"), numberCell())
        edit("   ", "OK")
        assertEquals(listOf("Run", "2"), numberCell())
    }
}
