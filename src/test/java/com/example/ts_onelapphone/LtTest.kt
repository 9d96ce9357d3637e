/*
 * Checks how the app finds its two devices among FTDI converters and speaks LtProtocol. The first
 * test walks through several cases: no converter, two converters, a silent converter that the LT
 * scan rejects, the gate joined once it is alone, and a display that needs USB permission before
 * it shows 0.000. The second test checks escaping and the decoder's checksum test.
 */
package com.example.ts_onelapphone

import android.content.Intent
import com.hoho.android.usbserial.driver.LtDisplay
import com.hoho.android.usbserial.driver.TimingGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LtTest {
    @Test
    fun theGateAndTheLtDisplayAreFoundAmongTheConverters() {
        val phone = Phone().start()
        assertTrue("No FTDI converter found" in phone.texts())
        val gate = attach(1, TimingGate())
        val silent = attach(2, LtDisplay(answers = false))
        phone.click("SECTRO COM USB")
        // Two converters are attached, so the gate button asks for only one.
        assertTrue("Connect only one FTDI converter" in phone.texts())
        // The scan tries both: neither answers IDENTIFY.
        phone.clickIcon(0)
        phone.click("Scan for LT")
        phone.await { phone.activity.lt.status == LtWorker.Status.NOT_CONNECTED }
        assertTrue(ShadowLog.getLogsForTag("LtWorker").any { it.msg == "Port ${silent.deviceId}: not an LT display" })

        // With the silent converter gone, the gate's converter is the only one left.
        shadowOf(usbManager).removeUsbDevice(silent)
        phone.click("SECTRO timing gate")
        phone.await { phone.activity.ftdi.deviceId == gate.deviceId && phone.activity.ftdi.lines != null }
        assertTrue("Connected to FTDI" in phone.texts())
        assertFalse("SECTRO COM USB" in phone.texts())

        // The scan passes the gate by and asks for the display's permission.
        val display = LtDisplay()
        val device = attach(3, display, permission = false)
        phone.click("Scan for LT")
        // Without permission, the scan stops at the display and waits for the grant broadcast.
        phone.await { phone.activity.lt.deviceId == device.deviceId }
        usbManager.grantPermission(device)
        phone.activity.sendBroadcast(Intent("com.example.ts_onelapphone.LT_USB_PERMISSION").setPackage(phone.activity.packageName))
        phone.await { phone.activity.lt.status == LtWorker.Status.CONNECTED }
        // Frames of 40 ms pass until the display has received a DISPLAY frame.
        phone.await { phone.advance(40).let { display.shown != null } }
        assertEquals("0.000", display.shown)
        assertTrue(display.shown in phone.texts())
        phone.close()
    }

    @Test
    fun framesEscapeMarkersAndTheDecoderRejectsAWrongChecksum() {
        // The sum of 1:03.000 is 0x3A5: its low byte, a start marker, must travel escaped.
        val display = LtDisplay()
        display.receive(LtProtocol.display("1:03.000", LtProtocol.fontSizes.first()))
        assertEquals("1:03.000", display.shown)

        // An acknowledgement of command 0xA5, which travels escaped as 0xAA 0x05.
        val body = listOf(0xe8, 0x32, 1, 0x7b, 0, 0, 0, 0, 0, 0xa5)
        // The body sums to 0x23B (571), so the correct sum bytes are 0x3B then 0x02, and neither
        // of them is a marker.
        val sum = body.sum()
        fun frame(sumLow: Int) = (listOf(0xa5) + body.dropLast(1) + listOf(0xaa, 0x05, sumLow, sum shr 8, 0xae))
            .map { it.toByte() }.toByteArray()
        val decoder = LtProtocol.Decoder()
        // A low byte that is off by one, 0x3C, yields no command.
        assertEquals(emptyList<Int>(), frame(sum + 1 and 255).let { decoder.receive(it, it.size) })
        assertEquals(listOf(0xa5), frame(sum and 255).let { decoder.receive(it, it.size) })
    }
}
