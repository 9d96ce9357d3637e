/*
 * Wraps the activity's openSettings call as a no-argument callback object.
 */
package com.example.ts_onelapphone

internal class OpenSettingsAction(
  private val activity: MainActivity,
) : () -> Unit {

  override fun invoke() {
    activity.openSettings()
  }
}
