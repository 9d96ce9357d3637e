package com.example.ts_onelapphone

import com.hoho.android.usbserial.driver.TimingGate
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.CTS
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.DSR
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class GuidedTest {
    @Test
    fun guidedRunsGiveTheirResultsAndAPulseBeforeTheStageStartsShines() {
        // Every media source reports an hour's length and no preparation delay, so playback lasts
        // through the whole test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        val gate = TimingGate()
        attach(1, gate)
        val phone = Phone().start()
        phone.await { phone.activity.ftdi.lines != null }

        phone.click("Yo-Yo IR1")
        phone.click("Start")
        phone.await { "Result" in phone.texts() }
        // Before the first START cue (the soundtrack's lead-in) a pulse is premature.
        phone.pulse(gate, CTS)
        phone.advance(50)
        // The mark is set within 50 ms of the early pulse.
        assertNotNull(phone.activity.prematureGatePulseAt)
        // After START the shine has ended, and a pulse is on time.
        phone.advance(RunningSoundtrack.LEAD_IN_MS + 100L)
        // Steps one 16 ms frame at a time until the premature mark clears.
        phone.await { phone.advance(16).let { phone.activity.prematureGatePulseAt == null } }
        phone.pulse(gate, DSR)
        phone.advance(50)
        assertNull(phone.activity.prematureGatePulseAt)
        // The first RECOVERY sounds 14.4 s after START: stopping after it gives level 5.1.
        phone.advance(14_400)
        phone.click("Stop")
        phone.await { phone.valueOf("Result") == "5.1" }

        phone.click("30-15 IFT (40 m)")
        phone.click("Start")
        // A fresh run shows a dash until it has a result.
        phone.await { phone.valueOf("Result") == "—" }
        phone.advance(RunningSoundtrack.LEAD_IN_MS + 30_100L)
        phone.click("Stop")
        phone.await { phone.valueOf("Result") == "8.0 km/h" }
        phone.close()
    }

    @Test
    fun theSoundtrackIsAWaveAsLongAsItsEventsLeadInAndLastTone() {
        val events = listOf(RunningEvent(0, RunningCue.START, "", 0), RunningEvent(1000, RunningCue.RECOVERY, "", 1))
        val file = runBlocking { RunningSoundtrack.prepare(Files.createTempDirectory("cache").toFile(), "test", events, 500) }
        val bytes = file.readBytes()
        // The data takes 48 bytes per millisecond over 1000 + 500 + RECOVERY's length + 300 ms.
        val data = (1000 + 500 + RunningCue.RECOVERY.durationMs + 300) * 24 * 2
        assertEquals("RIFF", String(bytes, 0, 4))
        // A canonical WAV header is 44 bytes long and holds the data size, little-endian, at byte
        // 40.
        assertEquals(data, ByteBuffer.wrap(bytes, 40, 4).order(ByteOrder.LITTLE_ENDIAN).int)
        assertEquals(44 + data, bytes.size)
    }
}
