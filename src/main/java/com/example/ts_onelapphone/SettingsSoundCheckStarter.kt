package com.example.ts_onelapphone

/**
 * A no-argument callback that forwards each call to MainActivity.playSoundCheck.
 */
internal class SettingsSoundCheckStarter(private val activity: MainActivity) : Function0<Unit> {
    override fun invoke() {
        activity.playSoundCheck()
    }
}
