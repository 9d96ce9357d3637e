package com.example.ts_onelapphone

import android.graphics.Bitmap
import android.graphics.Canvas
import com.hoho.android.usbserial.driver.LtDisplay
import com.hoho.android.usbserial.driver.TimingGate
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): launches MainActivity as a phone would, with a stand-in LT display and
 * a stand-in timing gate plugged in, then writes target/screen.png and prints the texts on the screen.
 * A launcher, not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val display = LtDisplay()
        attach(1, display)
        attach(2, TimingGate())
        val phone = Phone().start()
        phone.await { phone.activity.lt.status == LtWorker.Status.CONNECTED }
        // Both converters were plugged in at the start, so the gate is joined with the hardware tip's button.
        phone.click("SECTRO COM USB")
        phone.await { phone.activity.ftdi.lines != null }
        // Five frames let composition and layout settle before the window is drawn.
        phone.frames()
        val decor = phone.activity.window.decorView
        // The bitmap takes the decor view's size, so the decor must already be laid out; a zero
        // size would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // PNG ignores the quality argument of 100, and the path is relative to the working
        // directory.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + phone.texts().joinToString(" | "))
        println("LT display shows: ${display.shown}")
        println("Screenshot: target/screen.png")
        phone.close()
    }
}
