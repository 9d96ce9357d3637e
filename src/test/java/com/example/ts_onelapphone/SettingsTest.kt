/*
 * Under the Polish locale, makes two 5-0-5 runs and names one of them. It then checks the CSV
 * shared through a chooser, the privacy policy link, the sound check's recording, and the switch
 * to English.
 */
package com.example.ts_onelapphone

import android.content.Intent
import com.hoho.android.usbserial.driver.TimingGate
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.CTS
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine.DSR
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "pl")
class SettingsTest {
    @Test
    fun sharesTheTableAsCsvOpensThePolicyPlaysTheSoundCheckAndSwitchesLanguage() {
        val gate = TimingGate()
        attach(1, gate)
        val phone = Phone().start()
        phone.await { phone.activity.ftdi.lines != null }
        phone.click("5-0-5")
        // Four pulses a second apart give two 5-0-5 runs.
        for (line in listOf(CTS, DSR, CTS, DSR)) {
            phone.pulse(gate, line)
            phone.advance(1000)
        }
        phone.click("Pomiar")
        // The comma and quotes test CSV quoting: the field is wrapped in quotes and the inner
        // quotes are doubled.
        phone.type("Nowak, \"Jan\"")
        phone.click("OK")

        phone.clickIcon(1)
        val chooser = shadowOf(phone.activity).nextStartedActivity
        // The share goes through a chooser whose EXTRA_INTENT holds the send intent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", send.type)
        val rows = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        assertEquals("Pomiar,Nazwisko,Tryb,Start", rows[0])
        val time = "\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"
        assertTrue(rows[1], rows[1].matches(Regex("2,\"Nowak, \"\"Jan\"\"\",5-0-5,$time,Meta,\\d\\.\\d{3}")))
        // Run 1 comes second because rows go newest first.
        assertTrue(rows[2], rows[2].matches(Regex("1,,5-0-5,$time,Meta,\\d\\.\\d{3}")))

        phone.clickIcon(0)
        phone.click("Polityka prywatności")
        val view = shadowOf(phone.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(phone.activity.getString(R.string.privacy_policy_url), view.dataString)

        var played = 0
        // Counts each media source given to a player, and each reports a 3000 ms length.
        ShadowMediaPlayer.setMediaInfoProvider { played++; ShadowMediaPlayer.MediaInfo(3000, 0) }
        phone.click("Test dźwięku")
        phone.await { played == 1 }
        val recordings = File(phone.activity.cacheDir, "running-audio").list()!!
        // Exactly one recording is cached, and its name starts with the fixed prefix.
        assertTrue(recordings.joinToString(), recordings.single().startsWith("preview-v2-300-"))

        phone.click("English")
        // The language switch recreates the activity, so this waits for a running activity that
        // shows English.
        phone.await { phone.controller.get().let { !it.isFinishing && "Linear timing" in phone.texts() } }
        phone.close()
    }
}
