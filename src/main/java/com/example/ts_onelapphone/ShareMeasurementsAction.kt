/*
 * Wraps the activity's shareMeasurements call as a no-argument callback object.
 */
package com.example.ts_onelapphone

internal class ShareMeasurementsAction(
  private val activity: MainActivity,
) : () -> Unit {

  override fun invoke() {
    activity.shareMeasurements()
  }
}
