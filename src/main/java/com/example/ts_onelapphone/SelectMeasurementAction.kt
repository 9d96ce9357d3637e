/*
 * Callback that selects the captured run by writing it into the shared selected state.
 */
package com.example.ts_onelapphone

import androidx.compose.runtime.MutableState

internal class SelectMeasurementAction(
  private val run: Measurement,
  private val selected: MutableState<Measurement?>,
) : () -> Unit {

  override fun invoke() {
    selected.value = run
  }
}
