package com.example.ts_onelapphone

import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val LANGUAGE_PREFERENCES = "app_language"

private const val LANGUAGE_TAG = "tag"

private val appLanguages: List<Pair<String, String>> = listOf(
    "pl" to "Polski",
    "en" to "English",
    "de" to "Deutsch",
    "fr" to "Français",
)

private const val MIN_USB_PULSE_INTERVAL_MS: Long = 800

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

private fun formatWallTime(millis: Long): String {
    // Locale.ROOT keeps ASCII digits whatever the device locale. The time zone is still the
    // default one.
    val formatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT)
    return formatter.format(Date(millis))
}

private fun formatOptionalTime(millis: Long?): String {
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
