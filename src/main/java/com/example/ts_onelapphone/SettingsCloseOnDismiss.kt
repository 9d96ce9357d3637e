/*
 * Adapts MainActivity's closeSettings to a no-argument callback, such as a dialog's dismiss
 * handler.
 */
package com.example.ts_onelapphone

/**
 * Callback that closes settings, with the same effect as SettingsCloseOnConfirm.
 */
internal class SettingsCloseOnDismiss(private val activity: MainActivity) : Function0<Unit> {
    override fun invoke() {
        activity.closeSettings()
    }
}
