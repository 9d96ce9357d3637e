package com.example.ts_onelapphone

import com.hoho.android.usbserial.driver.TimingGate
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConverterStatusTest {
    @Test
    fun theStatusTellsNoConverterFromTwoAndTheHardwareTipConnectsTheGate() {
        val none = Phone().start()
        assertTrue("No FTDI converter found" in none.texts())
        none.close()

        val second = attach(2, TimingGate())
        attach(1, TimingGate())
        val phone = Phone().start()
        assertTrue("Connect only one FTDI converter" in phone.texts())
        // Neither converter answers as an LT display; the gate waits while they are tried.
        phone.await { phone.activity.lt.status == LtWorker.Status.NOT_CONNECTED }
        shadowOf(usbManager).removeUsbDevice(second)
        phone.click("SECTRO COM USB")
        phone.await { phone.activity.ftdi.lines != null }
        phone.frames()
        assertTrue("Connected to FTDI" in phone.texts())
        assertFalse("SECTRO COM USB" in phone.texts())
        phone.close()
    }
}
