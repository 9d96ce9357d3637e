package com.example.ts_onelapphone

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.AnnotatedString
import com.hoho.android.usbserial.driver.StandInDevice
import com.hoho.android.usbserial.driver.StandInDevices
import com.hoho.android.usbserial.driver.TimingGate
import com.hoho.android.usbserial.driver.UsbSerialPort.ControlLine
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

val usbManager: UsbManager
    get() = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)

/** Plugs [device] in as FTDI converter number [number]. */
fun attach(number: Int, device: StandInDevice, permission: Boolean = true): UsbDevice {
    // Converter 1 becomes /dev/bus/usb/001/001, whose id under UsbDeviceIds is 1001.
    val name = "/dev/bus/usb/001/%03d".format(number)
    val usb = UsbDevice.Builder(name, 0x0403, 0x6001, 0, 0, 0, "FTDI", "FT232R", "1", arrayOf(), "$number", false, false, false, false, false)
        .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "$number" })
    StandInDevices.byName[name] = device
    shadowOf(usbManager).addOrUpdateUsbDevice(usb, permission)
    return usb
}

/** MainActivity started under Robolectric as a phone starts it, and what a person does with it. */
class Phone {
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    val activity: MainActivity
        get() = controller.get()
    private val looper = shadowOf(Looper.getMainLooper())

    fun start() = apply {
        controller.setup()
        frames()
    }

    fun close() {
        controller.pause().stop().destroy()
    }

    /** Runs what the main thread has now until [done]; with [idle] false, runs nothing and moves no time. */
    fun await(idle: Boolean = true, done: () -> Boolean) {
        // Makes up to 3000 checks 2 ms apart, about 6 s of real time plus the idling, before
        // failing with the screen's texts.
        repeat(3000) {
            if (idle) looper.idle()
            if (done()) return
            Thread.sleep(2)
        }
        throw AssertionError("timed out; the screen shows: ${texts()}")
    }

    /** Moves the clock frame by frame. */
    fun advance(ms: Long) {
        // 50 ms runs as steps of 16, 16, 16 and 2; zero moves nothing.
        for (step in 0 until ms step 16) looper.idleFor(Duration.ofMillis(minOf(16, ms - step)))
    }

    /**
     * Five rounds of 20 ms each followed by an idle move the clock by 100 ms.
     */
    fun frames() = repeat(5) {
        advance(20)
        looper.idle()
    }

    /** A pulse on a gate input: once the reader has caught up, the line rises until it is read, then falls. */
    fun pulse(gate: TimingGate, line: ControlLine) {
        // The reader has caught up when the port has read the current lines and no task is due.
        val caughtUp = { gate.read == gate.lines && looper.isIdle }
        await { caughtUp() && Thread.sleep(5).let { caughtUp() } }
        gate.lines = gate.lines + line
        // There is no idling here, so the clock stays put while the line is up and the pulse takes
        // no time.
        await(idle = false) { gate.read == gate.lines }
        gate.lines = gate.lines - line
    }

    /** The merged semantics nodes of the window and of each dialog shown. */
    fun nodes(): List<SemanticsNode> {
        val windows = listOf(activity.window) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!! }
        val roots = windows.mapNotNull { composeRoot(it.decorView) }
        // Lazy rows are composed in layout, which this host runs only when asked; semantics follow it.
        repeat(2) { roots.forEach { it.measureAndLayoutForTest() } }
        return roots.flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    fun SemanticsNode.texts() = config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { it.text }

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    /** The text right after [label]: a result cell's value. */
    fun valueOf(label: String) = texts().let { it.getOrNull(it.indexOf(label) + 1).takeIf { _ -> label in it } }

    /**
     * Throws NoSuchElementException when no node matches.
     */
    private fun <T : Function<Boolean>> action(key: SemanticsPropertyKey<AccessibilityAction<T>>, which: (SemanticsNode) -> Boolean = { true }): T =
        nodes().first { key in it.config && which(it) }.config[key].action!!

    fun click(text: String) = action(SemanticsActions.OnClick) { text in it.texts() }().also { frames() }

    /** The icon buttons of the main screen, which have no words: 0 settings, 1 share. */
    fun clickIcon(index: Int) {
        var left = index
        // The predicate runs only on clickable nodes, and the post-decrement makes index 1 skip
        // the first one without text.
        action(SemanticsActions.OnClick) { it.texts().isEmpty() && left-- == 0 }()
        frames()
    }

    /**
     * Types into the first node that accepts text, such as the dialog's field.
     */
    fun type(text: String) = action(SemanticsActions.SetText)(AnnotatedString(text)).also { frames() }
}
