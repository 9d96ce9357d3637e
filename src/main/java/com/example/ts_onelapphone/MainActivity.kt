/*
 * Times runs with gates wired to the control lines of a USB serial port, runs guided running tests
 * with a soundtrack and speech, mirrors the current time to an LT display, and shares the table as
 * CSV. onCreate creates LtWorker before FtdiInput, because FtdiInput is given lambdas that read
 * LtWorker's device and scanning state. onLinesChanged turns rising control-line edges into
 * debounced pulses, and onPulse records them in measurements, a Compose state list kept newest
 * first. MainScreen redraws from that list and the other state fields. displayedTime feeds both
 * the screen and LtWorker.text through updateLtTime. A guided test runs as one coroutine whose
 * finally block always calls finishGuided.
 */
package com.example.ts_onelapphone

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.hoho.android.usbserial.driver.UsbSerialPort
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Name of the shared-preferences file holding the chosen language. It is read in attachBaseContext
 * before any resources exist.
 */
private const val LANGUAGE_PREFERENCES = "app_language"

private const val LANGUAGE_TAG = "tag"

/**
 * Language tags paired with names written in their own language. The order here is the order of
 * the radio buttons in settings.
 */
private val appLanguages: List<Pair<String, String>> = listOf(
    "pl" to "Polski",
    "en" to "English",
    "de" to "Deutsch",
    "fr" to "Français",
)

/**
 * Debounce window per gate input. A rising edge within 800 ms of the last accepted edge on the
 * same input is dropped.
 */
private const val MIN_USB_PULSE_INTERVAL_MS: Long = 800

/**
 * Key under which the chosen TestMode's name is kept in the activity's own preferences.
 */
private const val MODE_KEY = "mode"

/** The gate's inputs 1 to 4. */
private val gateInputs = listOf(
    UsbSerialPort.ControlLine.CTS,
    UsbSerialPort.ControlLine.DSR,
    UsbSerialPort.ControlLine.CD,
    UsbSerialPort.ControlLine.RI,
)

/**
 * Owns the measurement list, the guided-test state and both USB helpers, and builds the whole UI.
 */
class MainActivity : ComponentActivity() {
    // Assigned in onCreate. Any use before that throws, because the field is lateinit.
    lateinit var ftdi: FtdiInput
        private set
    lateinit var lt: LtWorker
        private set

    // Compose state, so the chips, the guided controls and onPulse follow it. chooseMode saves it,
    // and onCreate restores it.
    var mode by mutableStateOf(TestMode.LINEAR)
        private set

    /** The elapsed time of a premature gate pulse in a guided test, while it shines. */
    var prematureGatePulseAt: Long? by mutableStateOf(null)

    /** Newest first. */
    private val measurements = mutableStateListOf<Measurement>()
    // The row whose surname dialog is open. Setting it to null closes the dialog.
    private val selected = mutableStateOf<Measurement?>(null)
    // Running time of the current measurement. It is passed to measurementElapsedTicker and read
    // by displayedTime.
    private val elapsed = mutableStateOf(0L)
    // Elapsed time of the last accepted pulse for each gate input, in gateInputs order. null means
    // the next edge on that input is always accepted.
    private val lastPulseAt = arrayOfNulls<Long>(gateInputs.size)
    private var settingsOpen by mutableStateOf(false)

    // Non-null exactly while a guided test runs. Because it is state, the Start/Stop label
    // switches with it.
    private var guidedJob: Job? by mutableStateOf(null)
    private var guidedEvents = emptyList<RunningEvent>()
    // Elapsed-realtime moment that event offsets count from, that is, playback start plus the
    // soundtrack's lead-in.
    private var guidedStart = 0L
    // The most recent event whose time has come. Its text is shown on screen, and its completed
    // count gives the final result.
    private var guidedEvent by mutableStateOf<RunningEvent?>(null)
    private var player: MediaPlayer? = null
    private var speech: TextToSpeech? = null

    // The locale has to be applied here, before the activity's resources are created. When no
    // language is stored, the base context is used unchanged, and the configuration built on the
    // previous line is not used.
    override fun attachBaseContext(newBase: Context) {
        val tag = newBase.getSharedPreferences(LANGUAGE_PREFERENCES, MODE_PRIVATE).getString(LANGUAGE_TAG, null)
        val configuration = Configuration(newBase.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag ?: "")) }
        super.attachBaseContext(if (tag == null) newBase else newBase.createConfigurationContext(configuration))
    }

    // Order matters: mode is restored first, then LtWorker, then FtdiInput. ftdi.connect runs
    // before scanLt, because scanLt reads ftdi.awaitingPermission and ftdi.deviceId.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mode = TestMode.fromName(getPreferences(MODE_PRIVATE).getString(MODE_KEY, null))
        lt = LtWorker(this)
        // The lambdas are read whenever FtdiInput calls them, so it always sees LtWorker's current
        // device id and scanning flag rather than their values at construction.
        ftdi = FtdiInput(this, lifecycleScope, LinesChangedListener(this), { lt.deviceId }, { lt.scanning }, ::onDisconnected)
        ftdi.connect()
        scanLt()
        setContent { MaterialTheme { MainScreen() } }
    }

    override fun onDestroy() {
        // Closes the gate connection first, then releases the guided player and the speech engine
        // if they were created.
        ftdi.close()
        player?.release()
        speech?.shutdown()
        super.onDestroy()
    }

    // After a disconnect the debounce history is forgotten, so the first edge after reconnecting
    // counts.
    private fun onDisconnected() {
        lastPulseAt.fill(null)
    }

    // Only rising edges count: a line present in new and absent from old. The input number is
    // index + 1, so CTS is input 1 and RI is input 4.
    fun onLinesChanged(old: Set<UsbSerialPort.ControlLine>, new: Set<UsbSerialPort.ControlLine>, atMs: Long) {
        gateInputs.forEachIndexed { index, line ->
            if (line !in new || line in old) return@forEachIndexed
            val last = lastPulseAt[index]
            // Example: an edge accepted at 10,000 ms, then one at 10,500 ms on the same input, is
            // dropped because 500 < 800. A later edge at 10,900 ms is accepted. Dropped edges do
            // not move the timestamp.
            if (last != null && atMs - last < MIN_USB_PULSE_INTERVAL_MS) return@forEachIndexed
            lastPulseAt[index] = atMs
            // atMs is an elapsed-realtime value, so the wall time is derived from it at the moment
            // of the pulse.
            onPulse(index + 1, EventTime(wallTimeAt(atMs), atMs))
        }
    }

    private fun onPulse(input: Int, at: EventTime) {
        // In guided modes a pulse never adds marks. Pulses while no test runs are ignored, and
        // during a test only premature pulses are flagged.
        if (mode.guided) {
            if (guidedJob == null) return
            // Premature: before the first START, or during a RECOVERY, i.e. before the START of its stage.
            val reached = guidedEvents.lastOrNull { guidedStart + it.offsetMs <= at.elapsed }
            // Example: with guidedStart = 100,000 and a first START at offset 0, a pulse at 99,500
            // reaches no event and is flagged. One at 100,200 reaches START and is not flagged.
            if (reached == null || reached.cue == RunningCue.RECOVERY) prematureGatePulseAt = at.elapsed
            return
        }
        // Because the list is newest first, this finds the newest unfinished run of the current
        // mode.
        val index = measurements.indexOfFirst { it.mode == mode && !it.finished }
        // Single-gate modes start a run on any pulse when no run is open. Multi-gate modes start a
        // new run on every input-1 pulse, even if an older run is still open.
        if (if (mode.singleGate) index < 0 else input == 1) {
            // TURN_505 and ENVELOPE_START_FINISH get one mark, the finish. All other non-guided
            // modes get three empty marks.
            val count = if (mode == TestMode.TURN_505 || mode == TestMode.ENVELOPE_START_FINISH) 1 else 3
            measurements.add(0, Measurement(mode, at, marks = List(count) { null }))
            return
        }
        // A pulse that neither starts a run nor has an open run to mark is dropped.
        if (index < 0) return
        val run = measurements[index]
        // Single-gate runs fill their first empty mark in turn. In multi-gate runs, input 2 sets
        // mark 0, input 3 mark 1 and input 4 mark 2.
        val mark = if (mode.singleGate) run.marks.indexOf(null) else input - 2
        // A mark already set is never overwritten, and an index outside the marks is ignored. The
        // row is replaced by a copy, so the state list notices the change and the key stays the
        // same.
        if (mark in run.marks.indices && run.marks[mark] == null) {
            measurements[index] = run.copy(marks = run.marks.toMutableList().also { it[mark] = at })
        }
    }

    // Only SPRINT indexes a fixed list, which expects mark 0 to 2. Modes not listed, such as the
    // one-mark ones, label their mark as the finish.
    private fun markLabel(mode: TestMode, mark: Int): String = when (mode) {
        TestMode.SPRINT -> listOf("5 m", "10 m", "30 m")[mark]
        TestMode.LINEAR -> getString(R.string.ui_miedzyczas_1_s, (mark + 1).toString())
        TestMode.ENVELOPE -> getString(R.string.ui_okrazenie_1_s, (mark + 1).toString())
        else -> getString(R.string.ui_meta)
    }

    // A guided row yields one pair holding its result, or "—" while there is none. Other rows
    // yield each mark's time from the start, with "—" for marks not yet reached.
    fun splitResults(m: Measurement): List<Pair<String, String>> =
        if (m.mode.guided) listOf(getString(R.string.ui_wynik) to (m.result ?: "—"))
        else m.marks.mapIndexed { mark, at -> markLabel(m.mode, mark) to formatOptionalTime(interval(m.start, at)) }

    // Expects at least three marks. Example: marks at 1,000, 2,500 and 4,100 ms elapsed give "1–2"
    // → "1.500" and "2–3" → "1.600".
    fun segmentResults(m: Measurement): List<Pair<String, String>> =
        (0..1).map { "${it + 1}–${it + 2}" to formatOptionalTime(interval(m.marks[it], m.marks[it + 1])) }

    /** The running time of the newest unfinished measurement, else the newest one's last mark. */
    private fun displayedTime(): String {
        // Guided rows are skipped here. While any other run is open, the ticking elapsed value is
        // shown.
        if (measurements.any { !it.finished && !it.mode.guided }) return formatTime(elapsed.value)
        // With no non-guided rows the display reads "0.000". Otherwise it shows the newest such
        // row's final mark, and "—" when that mark is missing.
        val last = measurements.firstOrNull { !it.mode.guided } ?: return formatTime(0)
        return formatOptionalTime(interval(last.start, last.marks.last()))
    }

    fun updateLtTime() {
        // LtWorker.publish polls this field and sends each new value to the display.
        lt.text = displayedTime()
    }

    fun scanLt() {
        // While the gate port's permission request is pending, the scan is handed to
        // awaitPermissionAndScan instead of running now.
        if (ftdi.awaitingPermission) {
            lifecycleScope.launch { awaitPermissionAndScan(this@MainActivity) }
            return
        }
        // The gate's own device is skipped so it is never probed as a display. The onConnected
        // callback starts ltTimeUpdateLoop in the activity's scope.
        lt.scan(lifecycleScope, ftdi.deviceId) { lifecycleScope.launch { ltTimeUpdateLoop() } }
    }

    private fun chooseMode(choice: TestMode) {
        mode = choice
        // The preference write is asynchronous through apply, while the state change takes effect
        // at once.
        getPreferences(MODE_PRIVATE).edit().putString(MODE_KEY, choice.name).apply()
    }

    private fun saveSurname(run: Measurement, surname: String) {
        // The row is looked up by key, since onPulse may have replaced it with copies while the
        // dialog was open. If the row is gone, nothing is saved, and the dialog still closes.
        val index = measurements.indexOfFirst { it.key == run.key }
        if (index >= 0) measurements[index] = measurements[index].copy(surname = surname.trim())
        selected.value = null
    }

    private fun startGuided() {
        // The mode is captured once, so changing the mode chip during a test does not change which
        // result finishGuided computes.
        val test = mode
        val events = if (test == TestMode.YO_YO) RunningProtocols.yoYoEvents(resources) else RunningProtocols.iftEvents(resources)
        guidedJob = lifecycleScope.launch {
            try {
                // The soundtrack is built off the main thread. If this or playback setup throws,
                // the finally block still runs finishGuided.
                val recording = withContext(Dispatchers.IO) { startRunningTestRecording(test, events) }
                player = MediaPlayer().apply {
                    setDataSource(recording.path)
                    prepare()
                    start()
                }
                // guidedStart is fixed only after playback has begun, so event times line up with
                // the recording's lead-in.
                guidedStart = SystemClock.elapsedRealtime() + RunningSoundtrack.LEAD_IN_MS
                guidedEvents = events
                measurements.add(0, Measurement(test, EventTime(wallTimeAt(guidedStart), guidedStart)))
                for (event in events) {
                    // Each delay targets an absolute time, so lateness does not accumulate.
                    // Example: with guidedStart = 50,000, an offset of 2,000 and now 51,200, the
                    // wait is 800 ms. A negative wait returns at once.
                    delay(guidedStart + event.offsetMs - SystemClock.elapsedRealtime())
                    guidedEvent = event
                    event.speech?.let { text ->
                        val tts = speech ?: TextToSpeech(this@MainActivity, null).also { speech = it }
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
                    }
                }
            } finally {
                // Runs on completion, on failure and on cancellation by the Stop button, so player
                // and guided state are always reset.
                finishGuided(test)
            }
        }
    }

    private fun finishGuided(test: TestMode) {
        player?.run { stop(); release() }
        player = null
        // The result counts the completed stages of the last event reached, or 0 if none was
        // reached.
        val completed = guidedEvent?.completed ?: 0
        // The result goes to the newest guided row without one, the row that startGuided added.
        val index = measurements.indexOfFirst { it.mode.guided && it.result == null }
        if (index >= 0) {
            val result = if (test == TestMode.YO_YO) RunningProtocols.yoYoResult(completed)
            else RunningProtocols.iftResult(completed, resources)
            measurements[index] = measurements[index].copy(result = result)
        }
        guidedEvents = emptyList()
        guidedEvent = null
        // Cleared last. From now on onPulse ignores pulses, and the button offers Start again.
        guidedJob = null
    }

    fun openSettings() {
        settingsOpen = true
    }

    fun closeSettings() {
        settingsOpen = false
    }

    private fun chooseLanguage(tag: String) {
        // apply updates the in-memory preferences at once, so the recreated activity's
        // attachBaseContext reads the new tag.
        getSharedPreferences(LANGUAGE_PREFERENCES, MODE_PRIVATE).edit().putString(LANGUAGE_TAG, tag).apply()
        recreate()
    }

    fun playSoundCheck() {
        // One event per cue, one second apart, in enum order, with no text and zero completed
        // stages.
        val cues = RunningCue.entries.mapIndexed { index, cue -> RunningEvent(index * 1000L, cue, "", 0) }
        lifecycleScope.launch {
            val recording = withContext(Dispatchers.IO) { playSoundCheckRecording(cues) }
            MediaPlayer().apply {
                setDataSource(recording.path)
                // This player releases itself when playback ends. It is not kept in the player
                // field.
                setOnCompletionListener { it.release() }
                prepare()
                start()
            }
        }
    }

    fun openPrivacyPolicy() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))))
    }

    fun shareMeasurements() {
        val header = listOf(R.string.ui_pomiar, R.string.ui_nazwisko, R.string.ui_tryb, R.string.ui_start).map { getString(it) }
        // Rows are numbered so the oldest is 1. With three rows, the newest, at index 0, gets 3.
        // Each row then appends label and value pairs from splitResults.
        val rows = measurements.mapIndexed { index, m ->
            listOf((measurements.size - index).toString(), m.surname, getString(m.mode.labelRes), formatWallTime(m.start.wall)) +
                splitResults(m).flatMap { listOf(it.first, it.second) }
        }
        val csv = (listOf(header.joinToString(",", transform = shareCsvCell())) +
            rows.map { it.joinToString(",", transform = shareNestedCsvCell()) }).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_TEXT, csv)
        // The chooser has no title. The CSV goes as plain text in EXTRA_TEXT.
        startActivity(Intent.createChooser(send, null))
    }

    /** Quotes a cell that holds the separator, a quote or a line break, doubling its quotes. */
    fun csvCell(cell: String): String =
        if (cell.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + cell.replace("\"", "\"\"") + "\"" else cell

    // Reads measurements, mode, guidedEvent, guidedJob, settingsOpen and ftdi state, so changes to
    // any of them recompose it.
    @Composable
    private fun MainScreen() {
        val listState = rememberLazyListState()
        val showHardwareTip = ftdi.lines == null
        // Includes guided rows, which stay unfinished until their result is set. The ticker effect
        // restarts whenever this start changes.
        val runningStart = measurements.firstOrNull { !it.finished }?.start?.elapsed
        val shine = remember { Animatable(0f) }
        val iconColor = MaterialTheme.colorScheme.primary
        LaunchedEffect(runningStart) { measurementElapsedTicker(runningStart, this@MainActivity, elapsed) }
        LaunchedEffect(showHardwareTip) { scrollTableToTopIfTip(showHardwareTip, listState) }
        // Keyed on the premature pulse time, so every new premature pulse restarts the shine
        // animation.
        LaunchedEffect(prematureGatePulseAt) { guidedPulseShine(prematureGatePulseAt, shine, this@MainActivity) }
        Column(Modifier.fillMaxSize().padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(Modifier.weight(1f).horizontalScroll(rememberScrollState())) {
                    TestMode.entries.forEach { choice ->
                        FilterChip(
                            selected = choice == mode,
                            onClick = { chooseMode(choice) },
                            label = { Text(getString(choice.labelRes)) },
                            modifier = Modifier.padding(end = 4.dp),
                        )
                    }
                }
                IconButton(onClick = OpenSettingsAction(this@MainActivity)) { Icon(Icons.Filled.Settings, null, tint = iconColor) }
                IconButton(onClick = ShareMeasurementsAction(this@MainActivity)) { Icon(Icons.Filled.Share, null, tint = iconColor) }
            }
            Text(ftdi.status, style = MaterialTheme.typography.bodySmall)
            // Recomputed on each recomposition, and the ticking elapsed state keeps triggering
            // them while a run is open.
            Text(displayedTime(), style = MaterialTheme.typography.displayLarge, fontFamily = FontFamily.Monospace)
            if (mode.guided) {
                Text(
                    guidedEvent?.text ?: "",
                    modifier = Modifier.fillMaxWidth().drawWithContent {
                        drawContent()
                        if (prematureGatePulseAt != null) {
                            // While a premature pulse is flagged, a translucent red bar grows
                            // across the cue text with shine.value as its width fraction.
                            drawRect(Color.Red.copy(alpha = 0.4f), size = Size(size.width * shine.value, size.height))
                        }
                    },
                    style = MaterialTheme.typography.titleMedium,
                )
                // cancel returns Unit only when a job exists, so the elvis starts a test only when
                // none is running.
                Button(onClick = { guidedJob?.cancel() ?: startGuided() }) {
                    Text(getString(if (guidedJob == null) R.string.ui_start else R.string.ui_stop))
                }
            }
            // A single snapshot feeds both the keys and the row content, so they cannot disagree
            // within one pass.
            val items = measurements.toList()
            val content = MeasurementTableItemContent(items, items, this@MainActivity, selected)
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
                if (showHardwareTip) {
                    item {
                        Row {
                            // Both hint buttons retry the gate connection.
                            TextButton(onClick = { ftdi.connect() }, content = TextButtonLabels.comUsbLabel)
                            TextButton(onClick = { ftdi.connect() }, content = TextButtonLabels.timingGateLabel)
                        }
                    }
                }
                // Rows are keyed by Measurement.key, so a row replaced by copy() keeps its place
                // and state in the list.
                items(items.size, MeasurementTableItemKey({ _, m -> m.key }, items), MeasurementTableItemContentType(items)) { index ->
                    content(this, index, currentComposer, 0)
                }
            }
        }
        // The surname dialog is shown while a row is selected.
        selected.value?.let { SurnameDialog(it) }
        if (settingsOpen) SettingsDialog()
    }

    @Composable
    private fun SurnameDialog(run: Measurement) {
        // Keyed on the row, so opening the dialog for another row starts from that row's surname.
        // Edits stay local until OK.
        var surname by remember(run.key) { mutableStateOf(run.surname) }
        AlertDialog(
            onDismissRequest = { selected.value = null },
            title = { Text(getString(R.string.ui_edytuj_nazwisko)) },
            text = { TextField(value = surname, onValueChange = { surname = it }, singleLine = true) },
            confirmButton = { TextButton(onClick = { saveSurname(run, surname) }) { Text(getString(android.R.string.ok)) } },
            dismissButton = { TextButton(onClick = { selected.value = null }) { Text(getString(android.R.string.cancel)) } },
        )
    }

    @Composable
    private fun SettingsDialog() {
        // The language currently in effect. Picking another saves it and recreates the activity.
        val language = resources.configuration.locales[0].language
        AlertDialog(
            onDismissRequest = SettingsCloseOnDismiss(this),
            confirmButton = { TextButton(onClick = SettingsCloseOnConfirm(this)) { Text(getString(android.R.string.ok)) } },
            text = {
                Column {
                    appLanguages.forEach { (tag, name) ->
                        Row(
                            Modifier.selectable(selected = tag == language, onClick = { chooseLanguage(tag) }),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = tag == language, onClick = null)
                            Text(name)
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TextButton(onClick = LtSettingsScanAction(this@MainActivity), content = TextButtonLabels.ltScanLabel)
                        // Shows the LT worker's current status next to the scan button.
                        Text(getString(lt.status.labelRes))
                    }
                    TextButton(onClick = SettingsSoundCheckStarter(this@MainActivity)) { Text(getString(R.string.ui_test_dzwieku)) }
                    TextButton(onClick = SettingsPrivacyPolicyOpener(this@MainActivity)) { Text(getString(R.string.ui_polityka_prywatnosci)) }
                }
            },
        )
    }
}

/**
 * A labelled switch row. The label takes the free width, and the switch sits at the end.
 */
@Composable
private fun SettingSwitch(
    label: String,
    checked: Boolean,
    enabled: Boolean = true,
    onChecked: (Boolean) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1.0F).padding(end = 8.dp))
        Switch(checked = checked, onCheckedChange = onChecked, enabled = enabled)
    }
}

/** Draws two adjacent brackets joined by a notch in the middle, marking intervals between measurements. */
@Composable
private fun IntervalBrackets(color: Color) {
    // Example: on a canvas 800 px wide, the brackets run from x = 300 to 500 and from 500 to 700.
    // The top lines stop tick px short of the centre on each side.
    Canvas(modifier = Modifier.fillMaxWidth().height(7.dp)) {
        val strokeWidth = 1.dp.toPx()
        val tick = 2.dp.toPx()
        // The top line is inset by half a stroke so it is not clipped at the canvas edge.
        val top = strokeWidth / 2.0F
        val bottom = size.height - top
        // Brackets span 3/8–5/8 and 5/8–7/8 of the width. A gap of 2 × tick is left at the centre,
        // where the two diagonals meet at the bottom to form the notch.
        val left = size.width * 3.0F / 8.0F
        val center = size.width * 5.0F / 8.0F
        val right = size.width * 7.0F / 8.0F
        drawLine(color, Offset(left, top), Offset(center - tick, top), strokeWidth = strokeWidth)
        drawLine(color, Offset(center + tick, top), Offset(right, top), strokeWidth = strokeWidth)
        drawLine(color, Offset(left, top), Offset(left, bottom), strokeWidth = strokeWidth)
        drawLine(color, Offset(center - tick, top), Offset(center, bottom), strokeWidth = strokeWidth)
        drawLine(color, Offset(center + tick, top), Offset(center, bottom), strokeWidth = strokeWidth)
        drawLine(color, Offset(right, top), Offset(right, bottom), strokeWidth = strokeWidth)
    }
}

@Composable
private fun MeasurementNumber(
    number: String,
    surname: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier.clickable(
            onClickLabel = stringResource(R.string.ui_edytuj_nazwisko),
            onClick = onClick
        )
    ) {
        // The number cell uses the primary colour, which marks the tappable cell that opens the
        // surname dialog.
        ResultCell(
            stringResource(R.string.ui_pomiar),
            number,
            Modifier.fillMaxWidth(),
            MaterialTheme.colorScheme.primary
        )
        // The surname line is drawn only when the surname is not blank.
        if (surname.isNotBlank()) {
            Text(
                surname,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 2.dp),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun ResultCell(
    label: String,
    value: String,
    modifier: Modifier,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    // Label above value, both centred. The value is monospaced with no letter spacing, so digits
    // line up from row to row.
    Column(
        modifier = modifier.padding(vertical = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, color = color, style = MaterialTheme.typography.bodySmall)
        Text(
            value,
            color = color,
            style = MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace,
                letterSpacing = 0.sp
            )
        )
    }
}

/** Converts a [SystemClock.elapsedRealtime] timestamp into wall-clock milliseconds. */
private fun wallTimeAt(elapsed: Long): Long {
    // Subtracts how long ago `elapsed` was from the current wall time. For example, with now =
    // 10,000,000, elapsedRealtime = 5,000 and elapsed = 4,200, the result is 9,999,200. Because
    // both clocks are read at call time, a wall-clock change since the event shifts the result.
    return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsed)
}

private fun interval(start: EventTime?, end: EventTime?): Long? {
    // The interval is null unless both ends exist. It uses elapsed values only, so wall-clock
    // changes do not affect it.
    return if (start != null && end != null) end.elapsed - start.elapsed else null
}

internal fun formatWallTime(millis: Long): String {
    // Locale.ROOT keeps ASCII digits whatever the device locale. The time zone is still the
    // default one.
    val formatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT)
    return formatter.format(Date(millis))
}

private fun formatOptionalTime(millis: Long?): String {
    // A missing time shows as "—".
    return millis?.let { formatTime(it) } ?: "—"
}

private fun formatTime(millis: Long): String {
    val secondsPart = millis / 1000L
    val millisecondsPart = millis % 1000L
    // The minutes field appears only from 60 s on. For example, 9,500 gives "9.500" and 75,042
    // gives "1:15.042".
    return if (secondsPart < 60L) {
        String.format(Locale.ROOT, "%d.%03d", secondsPart, millisecondsPart)
    } else {
        String.format(Locale.ROOT, "%d:%02d.%03d", secondsPart / 60L, secondsPart % 60L, millisecondsPart)
    }
}

/** Runs [content] with [composer], as compiled code calls a composable. */
@Suppress("UNCHECKED_CAST")
internal fun <T> composeWith(composer: Composer, changed: Int, content: @Composable () -> T): T =
    (content as (Composer, Int) -> T)(composer, changed)

// The forms in which MeasurementTableItemContent, compiled code, calls the composables above with its
// own composer, changed flags and defaults mask.
@JvmName("measurementNumberWithComposer")
internal fun MeasurementNumber(number: String, surname: String, modifier: Modifier, onClick: () -> Unit, composer: Composer, changed: Int) =
    composeWith(composer, changed) { MeasurementNumber(number, surname, modifier, onClick) }

@JvmName("resultCellWithComposer")
internal fun ResultCell(label: String, value: String, modifier: Modifier, color: Long, composer: Composer, changed: Int, defaults: Int) =
    composeWith(composer, changed) {
        // Bit 8 of defaults selects the theme's onSurfaceVariant. Otherwise color is read as a
        // Color's packed ULong value.
        ResultCell(label, value, modifier, if (defaults and 8 != 0) MaterialTheme.colorScheme.onSurfaceVariant else Color(color.toULong()))
    }

/**
 * color arrives as the packed ULong value of a Color, passed as a Long.
 */
@JvmName("intervalBracketsWithComposer")
internal fun IntervalBrackets(color: Long, composer: Composer, changed: Int) =
    composeWith(composer, changed) { IntervalBrackets(Color(color.toULong())) }
