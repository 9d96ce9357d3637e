/*
 * Tap callback that writes the captured run into selected, the same as SelectMeasurementAction
 * does.
 */
package com.example.ts_onelapphone

import androidx.compose.runtime.MutableState

internal class SelectMeasurementTapAction(
  private val run: Measurement,
  private val selected: MutableState<Measurement?>,
) : () -> Unit {

  override fun invoke() {
    selected.value = run
  }
}
