/*
 * Wraps the activity's scanLt call as a no-argument callback object.
 */
package com.example.ts_onelapphone

internal class LtSettingsScanAction(
  private val activity: MainActivity,
) : () -> Unit {

  override fun invoke() {
    activity.scanLt()
  }
}
