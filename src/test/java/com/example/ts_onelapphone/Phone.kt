package com.example.ts_onelapphone

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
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

private var bus = 0

/** Plugs [device] in as FTDI converter number [number], as a phone would see it, on a bus of its own. */
fun attach(number: Int, device: StandInDevice, permission: Boolean = true): UsbDevice {
    val name = "/dev/bus/usb/%03d/%03d".format(++bus, number)
    val serial = object : IUsbSerialReader.Stub() {
        override fun getSerial(packageName: String?) = "FT$number"
    }
    val usb = UsbDevice.Builder(name, 0x0403, 0x6001, 0, 0, 0, "FTDI", "FT232R", "1.0", arrayOf(), "FT$number", false, false, false, false, false)
        .build(serial)
    StandInDevices.byName[name] = device
    shadowOf(usbManager).addOrUpdateUsbDevice(usb, permission)
    return usb
}

/** MainActivity started under Robolectric the way a phone starts it, and what a person does with it. */
class Phone {
    val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    val activity: MainActivity
        get() = controller.get()

    fun start() = apply {
        // Compose keeps the main thread's UI dispatcher in a ThreadLocal: the one of an earlier test in
        // this JVM drives a looper and choreographer that this host has since reset.
        (AndroidUiDispatcher.Companion.javaClass.declaringClass.getDeclaredMethod("access\$getCurrentThread\$cp")
            .invoke(null) as ThreadLocal<*>).remove()
        controller.setup()
        frames()
    }

    fun close() {
        if (activity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) controller.pause().stop().destroy()
    }

    /** Runs what the main thread has now until [done]; with [idle] false, runs nothing and moves no time. */
    fun await(idle: Boolean = true, done: () -> Boolean) {
        repeat(3000) {
            if (idle) shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(2)
        }
        throw AssertionError("timed out; the screen shows: ${texts()}")
    }

    /**
     * Moves the clock frame by frame, as a display would. Compose's global snapshot manager runs on the
     * main looper of the first test in this JVM only, so its apply notifications are sent here.
     */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 16)))
            left -= 16
        }
    }

    fun frames() = repeat(5) {
        advance(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A pulse on a gate input: once the reader has caught up, the line rises until it is read, then falls. */
    fun pulse(gate: TimingGate, line: ControlLine) {
        val caughtUp = { gate.read == gate.lines && shadowOf(Looper.getMainLooper()).isIdle }
        await { caughtUp() && Thread.sleep(5).let { caughtUp() } }
        gate.lines = gate.lines + line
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

    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) }
        }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    fun SemanticsNode.texts() = config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { it.text }

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    /** The text shown right after [label], as a result cell shows its value under its label. */
    fun valueOf(label: String) = texts().let { it.getOrNull(it.indexOf(label) + 1).takeIf { _ -> label in it } }

    fun click(text: String) = click(nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config })

    /** The icon buttons of the main screen, which have no words: 0 settings, 1 share. */
    fun clickIcon(index: Int) =
        click(nodes().filter { SemanticsActions.OnClick in it.config && it.texts().isEmpty() }[index])

    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    /** Scrolls the table to its newest measurement, as a person would. */
    fun scrollToTop() {
        nodes().first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!.invoke(0)
        frames()
    }

    fun type(text: String) {
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(
            androidx.compose.ui.text.AnnotatedString(text)
        )
        frames()
    }
}
