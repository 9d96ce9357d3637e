/*
 * Lists the measurement modes, each with a UI label resource and two flags, singleGate and guided.
 * fromName turns a stored name back into a mode.
 */
package com.example.ts_onelapphone

enum class TestMode(val labelRes: Int, val singleGate: Boolean = false, val guided: Boolean = false) {
    LINEAR(R.string.ui_pomiar_po_linii),
    SPRINT(R.string.ui_sprint_5_10_30_m),
    TURN_505(R.string.ui_505, singleGate = true),
    ENVELOPE(R.string.ui_koperta_3_okrazenia, singleGate = true),
    ENVELOPE_START_FINISH(R.string.ui_koperta_bramka_fotokomorka),
    YO_YO(R.string.ui_yo_yo_ir1, guided = true),
    IFT(R.string.ui_30_15_ift_40_m, guided = true);

    val usesIntermediateInputs: Boolean
        get() = this == LINEAR || this == SPRINT

    companion object {
        /**
         * A null or unknown name falls back to LINEAR instead of throwing.
         */
        fun fromName(name: String?): TestMode = entries.firstOrNull { it.name == name } ?: LINEAR
    }
}
