package com.example.ts_onelapphone

import androidx.compose.foundation.layout.a0
import androidx.compose.foundation.layout.c0
import androidx.compose.foundation.layout.d0
import androidx.compose.foundation.layout.f0
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.p
import androidx.compose.foundation.layout.w
import androidx.compose.foundation.lazy.b
import androidx.compose.material3.m
import androidx.compose.runtime.g
import androidx.compose.runtime.i
import androidx.compose.runtime.n
import androidx.compose.runtime.x
import androidx.compose.ui.h
import androidx.compose.ui.node.f

import kotlin.jvm.functions.Function4 as e

/**
 * Renders one entry of the lazy measurement list. The index selects from items, while the
 * displayed number is taken from rows.size.
 */
class MeasurementTableItemContent(
    private val items: List<Measurement>,
    private val rows: List<*>,
    private val activity: MainActivity,
    private val selectedDelegate: n
) : e<b, Int, g, Int, Unit> {
    override fun invoke(
        itemScope: b,
        index: Int,
        composer: g,
        changed: Int
    ) {
        i.d(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // These dirty bits are filled in only when the caller left them at zero. Bits already
        // supplied by the caller are kept as given.
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.O(itemScope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.l(index)) 32 else 16
        }
        // Only when this check passes is the row content emitted. Otherwise the else branch at the
        // bottom runs and nothing is drawn.
        if (composer.i(
                (dirty and 147) != 146,
                dirty and 1
            )
        ) {
            if (i.c()) {
                i.h(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // The index must be valid for items, or this throws. The number below counts from rows
            // instead, so the two lists are expected to match in size.
            val measurement = items[index]
            composer.P(2136921802)
            i.d(composer, "CN(index,run)*963@45343L1863,996@47223L19:MainActivity.kt#au4pd6")
            val modifier = w.h(f0.c(h.a_3, 0.0f, 1, null), 0.0f, androidx.compose.ui.unit.b.b(6.0f), 1, null)
            i.f(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
            val columnMeasurePolicy = p.a(
                androidx.compose.foundation.layout.g.a.d(),
                androidx.compose.ui.b.a_3.e(),
                composer,
                0
            )
            i.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val columnKeyHash = androidx.compose.runtime.e.b(composer, 0).hashCode()
            val columnLocalMap = composer.s()
            val columnMaterialized = androidx.compose.ui.g.c(composer, modifier)
            val columnFactory = f.c_2.b()
            i.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (composer.N() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.c()
            }
            composer.D()
            if (composer.q()) {
                composer.R(columnFactory)
            } else {
                composer.v()
            }
            val columnUpdater = x.a(composer)
            x.d(columnUpdater, columnMeasurePolicy, f.c_2.d())
            x.d(columnUpdater, columnLocalMap, f.c_2.f())
            x.b(columnUpdater, columnKeyHash, f.c_2.c())
            x.c(columnUpdater, f.c_2.a())
            x.d(columnUpdater, columnMaterialized, f.c_2.e())
            i.f(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            i.f(composer, -554056091, "C:MainActivity.kt#au4pd6")
            // Newest entries come first, so the displayed number counts down
            val measurementNumber = (rows.size - index).toString()
            // The start time and the split marks are computed once here and reused by both layouts
            // below.
            val str = formatWallTime(measurement.start.wall)
            val segmentMarks = activity.splitResults(measurement)
            // Modes without intermediate inputs show two rows: number with start time, then the
            // split marks. Other modes add a row of segment results and a bracket line before the
            // start and marks row.
            if (!measurement.mode.usesIntermediateInputs) {
                composer.P(-553879206)
                i.d(composer, "968@45664L260,972@45949L227")
                val rowModifier = f0.c(h.a_3, 0.0f, 1, null)
                i.f(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val rowMeasurePolicy = a0.a(
                    androidx.compose.foundation.layout.g.a.c(),
                    androidx.compose.ui.b.a_3.f(),
                    composer,
                    0
                )
                i.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val rowKeyHash = androidx.compose.runtime.e.b(composer, 0).hashCode()
                val rowLocalMap = composer.s()
                val rowMaterialized = androidx.compose.ui.g.c(composer, rowModifier)
                val rowFactory = f.c_2.b()
                i.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.N() !is androidx.compose.runtime.a) {
                    androidx.compose.runtime.e.c()
                }
                composer.D()
                if (composer.q()) {
                    composer.R(rowFactory)
                } else {
                    composer.v()
                }
                val rowUpdater = x.a(composer)
                x.d(rowUpdater, rowMeasurePolicy, f.c_2.d())
                x.d(rowUpdater, rowLocalMap, f.c_2.f())
                x.b(rowUpdater, rowKeyHash, f.c_2.c())
                x.c(rowUpdater, f.c_2.a())
                x.d(rowUpdater, rowMaterialized, f.c_2.e())
                i.f(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val rowScope = d0.a
                i.f(composer, -1768377861, "C969@45783L18,969@45723L78,970@45830L68:MainActivity.kt#au4pd6")
                val surname = measurement.surname
                val numberModifier = c0.b(rowScope, h.a_3, 1.0f, false, 2, null)
                i.f(composer, -888326677, "CC(remember):MainActivity.kt#9igjgp")
                // A new handler is built only when this check on measurement is true or the stored
                // value equals the marker. Otherwise the stored handler is reused.
                val measurementChanged = composer.O(measurement)
                var selectHandler = composer.j()
                if (measurementChanged || selectHandler === g.a_3.a()) {
                    selectHandler = SelectMeasurementAction(measurement, selectedDelegate)
                    composer.C(selectHandler)
                }
                @Suppress("UNCHECKED_CAST")
                val onSelect = selectHandler as () -> Unit
                i.e(composer)
                // Tapping the number invokes the handler built above for this measurement.
                MeasurementNumber(measurementNumber, surname, numberModifier, onSelect, composer, 0)
                val string = activity.getString(R.string.ui_start)
                // The start cell pairs the localized start label with the wall-clock start time
                // formatted above.
                ResultCell(string, str, c0.b(rowScope, h.a_3, 1.0f, false, 2, null), 0L, composer, 0, 8)
                i.e(composer)
                i.e(composer)
                composer.L()
                i.e(composer)
                i.e(composer)
                i.e(composer)

                val resultModifier = f0.c(h.a_3, 0.0f, 1, null)
                i.f(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val resultMeasurePolicy = a0.a(
                    androidx.compose.foundation.layout.g.a.c(),
                    androidx.compose.ui.b.a_3.f(),
                    composer,
                    0
                )
                i.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val resultKeyHash = androidx.compose.runtime.e.b(composer, 0).hashCode()
                val resultLocalMap = composer.s()
                val resultMaterialized = androidx.compose.ui.g.c(composer, resultModifier)
                val resultFactory = f.c_2.b()
                i.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.N() !is androidx.compose.runtime.a) {
                    androidx.compose.runtime.e.c()
                }
                composer.D()
                if (composer.q()) {
                    composer.R(resultFactory)
                } else {
                    composer.v()
                }
                val resultUpdater = x.a(composer)
                x.d(resultUpdater, resultMeasurePolicy, f.c_2.d())
                x.d(resultUpdater, resultLocalMap, f.c_2.f())
                x.b(resultUpdater, resultKeyHash, f.c_2.c())
                x.c(resultUpdater, f.c_2.a())
                x.d(resultUpdater, resultMaterialized, f.c_2.e())
                i.f(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val resultRowScope = d0.a
                i.f(composer, 839540723, "C:MainActivity.kt#au4pd6")
                composer.P(1412555497)
                i.d(composer, "*974@46075L45")
                // One cell is drawn per split mark, in list order. An empty list leaves this row
                // with no cells.
                for ((label, value) in segmentMarks) {
                    ResultCell(label, value, c0.b(resultRowScope, h.a_3, 1.0f, false, 2, null), 0L, composer, 0, 8)
                }
                composer.A()
                i.e(composer)
                i.e(composer)
                composer.L()
                i.e(composer)
                i.e(composer)
                i.e(composer)
                composer.A()
            } else {
                composer.P(-553304590)
                i.d(composer, "978@46257L11,979@46301L467,987@46793L24,988@46842L324")
                // The color is read once so the segment cells and the brackets below use the same
                // value.
                val segmentColor = androidx.compose.material3.r.a.a(composer, androidx.compose.material3.r.b).c()
                val rowModifier = f0.c(h.a_3, 0.0f, 1, null)
                i.f(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val rowMeasurePolicy = a0.a(
                    androidx.compose.foundation.layout.g.a.c(),
                    androidx.compose.ui.b.a_3.f(),
                    composer,
                    0
                )
                i.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val rowKeyHash = androidx.compose.runtime.e.b(composer, 0).hashCode()
                val rowLocalMap = composer.s()
                val rowMaterialized = androidx.compose.ui.g.c(composer, rowModifier)
                val rowFactory = f.c_2.b()
                i.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.N() !is androidx.compose.runtime.a) {
                    androidx.compose.runtime.e.c()
                }
                composer.D()
                if (composer.q()) {
                    composer.R(rowFactory)
                } else {
                    composer.v()
                }
                val rowUpdater = x.a(composer)
                x.d(rowUpdater, rowMeasurePolicy, f.c_2.d())
                x.d(rowUpdater, rowLocalMap, f.c_2.f())
                x.b(rowUpdater, rowKeyHash, f.c_2.c())
                x.c(rowUpdater, f.c_2.a())
                x.d(rowUpdater, rowMaterialized, f.c_2.e())
                i.f(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val rowScope = d0.a
                i.f(composer, 935058645, "C980@46420L18,980@46360L78,981@46467L27,985@46715L27:MainActivity.kt#au4pd6")
                val surname = measurement.surname
                val numberModifier = c0.b(rowScope, h.a_3, 2.0f, false, 2, null)
                i.f(composer, 30164738, "CC(remember):MainActivity.kt#9igjgp")
                val measurementChanged = composer.O(measurement)
                var selectHandler = composer.j()
                if (measurementChanged || selectHandler === g.a_3.a()) {
                    // This branch selects through SelectMeasurementTapAction, unlike the
                    // SelectMeasurementAction used in the other layout.
                    selectHandler = SelectMeasurementTapAction(measurement, selectedDelegate)
                    composer.C(selectHandler)
                }
                @Suppress("UNCHECKED_CAST")
                val onSelect = selectHandler as () -> Unit
                i.e(composer)
                MeasurementNumber(measurementNumber, surname, numberModifier, onSelect, composer, 0)
                // The same spacer call sits before and after the segment cells, with the same
                // arguments on both sides.
                g0.a(c0.b(rowScope, h.a_3, 1.0f, false, 2, null), composer, 0)
                composer.P(30168799)
                i.d(composer, "*983@46603L53")
                // Segment results are fetched again on every pass through this branch. Each label
                // and value pair becomes one cell.
                for ((label, value) in activity.segmentResults(measurement)) {
                    ResultCell(label, value, c0.b(rowScope, h.a_3, 2.0f, false, 2, null), segmentColor, composer, 0, 0)
                }
                composer.A()
                g0.a(c0.b(rowScope, h.a_3, 1.0f, false, 2, null), composer, 0)
                i.e(composer)
                i.e(composer)
                composer.L()
                i.e(composer)
                i.e(composer)
                i.e(composer)
                // The brackets are drawn between the segment row and the start row, in the shared
                // segment color.
                IntervalBrackets(segmentColor, composer, 0)

                val resultModifier = f0.c(h.a_3, 0.0f, 1, null)
                i.f(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val resultMeasurePolicy = a0.a(
                    androidx.compose.foundation.layout.g.a.c(),
                    androidx.compose.ui.b.a_3.f(),
                    composer,
                    0
                )
                i.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val resultKeyHash = androidx.compose.runtime.e.b(composer, 0).hashCode()
                val resultLocalMap = composer.s()
                val resultMaterialized = androidx.compose.ui.g.c(composer, resultModifier)
                val resultFactory = f.c_2.b()
                i.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.N() !is androidx.compose.runtime.a) {
                    androidx.compose.runtime.e.c()
                }
                composer.D()
                if (composer.q()) {
                    composer.R(resultFactory)
                } else {
                    composer.v()
                }
                val resultUpdater = x.a(composer)
                x.d(resultUpdater, resultMeasurePolicy, f.c_2.d())
                x.d(resultUpdater, resultLocalMap, f.c_2.f())
                x.b(resultUpdater, resultKeyHash, f.c_2.c())
                x.c(resultUpdater, f.c_2.a())
                x.d(resultUpdater, resultMaterialized, f.c_2.e())
                i.f(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val resultRowScope = d0.a
                i.f(composer, -653291717, "C989@46901L68:MainActivity.kt#au4pd6")
                val string = activity.getString(R.string.ui_start)
                // Here the start cell sits in the same row as the split marks, whereas the other
                // layout puts it beside the number.
                ResultCell(string, str, c0.b(resultRowScope, h.a_3, 1.0f, false, 2, null), 0L, composer, 0, 8)
                composer.P(-1683638688)
                i.d(composer, "*991@47065L45")
                for ((label, value) in segmentMarks) {
                    ResultCell(label, value, c0.b(resultRowScope, h.a_3, 1.0f, false, 2, null), 0L, composer, 0, 8)
                }
                composer.A()
                i.e(composer)
                i.e(composer)
                composer.L()
                i.e(composer)
                i.e(composer)
                i.e(composer)
                composer.A()
            }
            i.e(composer)
            i.e(composer)
            composer.L()
            i.e(composer)
            i.e(composer)
            i.e(composer)
            m.a(null, 0.0f, 0L, composer, 0, 7)
            composer.A()
            if (i.c()) {
                i.g()
            }
        } else {
            composer.f()
        }
    }
}
